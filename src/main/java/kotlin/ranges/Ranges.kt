/*
 * Forwards to Kotlin's range and coercion helpers, clamping numbers and Dp values or reshaping
 * integer progressions.
 */
@file:JvmName("AppRangesKt")

package kotlin.ranges

import androidx.compose.ui.unit.Dp

fun clampFloat(value: Float, range: ClosedFloatingPointRange<Float>): Float =
    value.coerceIn(range)

fun firstIntOrNull(range: IntRange): Int? = range.firstOrNull()

fun reverseIntRange(range: IntRange): IntProgression = range.reversed()

/**
 * step throws unless it is positive; stepping 1..10 by 3 yields 1, 4, 7, 10.
 */
fun stepIntRange(step: Int, range: IntRange): IntProgression = range.step(step)

fun coerceAtMostOne(value: Double): Double = value.coerceAtMost(1.0)

fun coerceDpAtMost(value: Dp, max: Dp): Dp = value.coerceAtMost(max)

fun clampIntToRange(value: Int, range: IntRange): Int =
    value.coerceIn(range)

fun clampLongToRange(value: Long, range: LongRange): Long =
    value.coerceIn(range)
