/*
 * Small top-level helpers that each wrap a fixed run of calls: Kotlin Intrinsics null checks
 * before returning an object, StringBuilder appends that end in a returned string, an error log or
 * a thrown exception, Compose replace-group restarts paired with a change check, and chains of
 * PathBuilder segment commands. The path helpers share one builder: pathStartingAt, rectPathNodes
 * or relativeRectPath open a subpath with moveTo, the segment helpers carry on from the builder's
 * current point, and the variants that return nodes hand back every node the builder holds, not
 * just the ones they added.
 */
@file:JvmName("ComposeUtils")

package app.core

import android.graphics.Canvas
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElementSequence
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.czhj.sdk.logger.SigmobLog
import kotlin.jvm.internal.InlineMarker
import kotlin.jvm.internal.Intrinsics

/**
 * The Boolean is written as text, so a builder holding "a=" with true and ')' returns "a=true)";
 * the builder keeps that text after the call.
 */
fun appendBooleanCharToString(builder: StringBuilder, flag: Boolean, suffix: Char): String {
    builder.append(flag)
    builder.append(suffix)
    return builder.toString()
}

/**
 * Throws if value is null, with expression named in the message; value is not used otherwise, and
 * the caller gets a new empty builder.
 */
fun checkedExpressionBuilder(value: String?, expression: String): StringBuilder {
    Intrinsics.checkNotNullExpressionValue(value, expression)
    return StringBuilder()
}

/**
 * Both arguments are null-checked and each failure names its parameter; function is never called,
 * and the iterator comes from iterable alone.
 */
fun checkedIterator(
    iterable: Iterable<*>?,
    iterableName: String,
    function: Function1<*, *>?,
    functionName: String,
): Iterator<*> {
    Intrinsics.checkNotNullParameter(iterable, iterableName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return iterable!!.iterator()
}

/**
 * With (0,0), dx 10, dy 5 and endX 0, the points are (10,0), (10,5) and (0,5), and close returns
 * to (0,0); endX is absolute, so the shape is a rectangle only when endX equals x.
 */
fun rectPathNodes(x: Float, y: Float, dx: Float, dy: Float, endX: Float): List<PathNode> {
    val builder = PathBuilder()
    builder.moveTo(x, y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineTo(endX)
    builder.close()
    return builder.nodes
}

/**
 * builder must already hold a moveTo, such as one from pathStartingAt, because the relative line
 * is measured from its current point.
 */
fun lineToRelativeClosedNodes(builder: PathBuilder, dx: Float, dy: Float): List<PathNode> {
    builder.lineToRelative(dx, dy)
    builder.close()
    return builder.nodes
}

fun lineToHorizontalRelativeClosedNodes(builder: PathBuilder, x: Float, y: Float, dx: Float): List<PathNode> {
    builder.lineTo(x, y)
    builder.horizontalLineToRelative(dx)
    builder.close()
    return builder.nodes
}

fun verticalRelativeLineVerticalClosedNodes(
    builder: PathBuilder,
    dy: Float,
    lineDx: Float,
    lineDy: Float,
    endY: Float,
): List<PathNode> {
    builder.verticalLineToRelative(dy)
    builder.lineToRelative(lineDx, lineDy)
    builder.verticalLineTo(endY)
    builder.close()
    return builder.nodes
}

fun appendIntAndStrings(value: Int, first: String?, second: String?, third: String?, builder: StringBuilder) {
    builder.append(value)
    builder.append(first)
    builder.append(second)
    builder.append(third)
}

/**
 * Pops every save made after the one that returned saveCount; the InlineMarker calls only mark the
 * restore as a finally section and draw nothing.
 */
fun restoreCanvasInFinally(canvas: Canvas, startMarker: Int, saveCount: Int, endMarker: Int) {
    InlineMarker.finallyStart(startMarker)
    canvas.restoreToCount(saveCount)
    InlineMarker.finallyEnd(endMarker)
}

fun lineToHorizontalRelativeClose(builder: PathBuilder, x: Float, y: Float, dx: Float) {
    builder.lineTo(x, y)
    builder.horizontalLineToRelative(dx)
    builder.close()
}

fun lineToVerticalHorizontal(builder: PathBuilder, x: Float, y: Float, endY: Float, endX: Float) {
    builder.lineTo(x, y)
    builder.verticalLineTo(endY)
    builder.horizontalLineTo(endX)
}

fun appendFlagsAndStrings(builder: StringBuilder, flag: Boolean, first: String?, secondFlag: Boolean, second: String?) {
    builder.append(flag)
    builder.append(first)
    builder.append(secondFlag)
    builder.append(second)
}

/**
 * The message goes after the builder's existing text, a null message appears as null, and the
 * whole string is logged at error level.
 */
fun logThrowableMessage(e: Throwable, builder: StringBuilder) {
    builder.append(e.message)
    SigmobLog.e(builder.toString())
}

fun checkedIsTraceInProgress(
    scope: AnimatedContentScope?,
    scopeName: String,
    entry: NavBackStackEntry?,
    entryName: String,
): Boolean {
    Intrinsics.checkNotNullParameter(scope, scopeName)
    Intrinsics.checkNotNullParameter(entry, entryName)
    return isTraceInProgress()
}

/**
 * Closes the replace group the caller has open and opens a new one under key, so calls must stay
 * balanced with the surrounding start and end calls; the result is true when controller is a
 * different instance from the one stored at this slot in the last composition.
 */
fun restartReplaceGroupChangedInstance(composer: Composer, key: Int, controller: NavHostController?): Boolean {
    composer.endReplaceGroup()
    composer.startReplaceGroup(key)
    return composer.changedInstance(controller)
}

fun restartReplaceGroupChanged(function: Function1<*, *>?, composer: Composer, key: Int): Boolean {
    composer.endReplaceGroup()
    composer.startReplaceGroup(key)
    return composer.changed(function)
}

/**
 * Always throws IllegalStateException with value and the three strings as its message, so it never
 * returns.
 */
fun appendAndThrowIllegalState(value: Int, first: String?, second: String?, third: String?, builder: StringBuilder) {
    builder.append(value)
    builder.append(first)
    builder.append(second)
    builder.append(third)
    throw IllegalStateException(builder.toString())
}

fun lineToVerticalClose(builder: PathBuilder, x: Float, y: Float, endY: Float) {
    builder.lineTo(x, y)
    builder.verticalLineTo(endY)
    builder.close()
}

fun horizontalRelativeVerticalLineToClose(builder: PathBuilder, dx: Float, y: Float, lineX: Float, lineY: Float) {
    builder.horizontalLineToRelative(dx)
    builder.verticalLineTo(y)
    builder.lineTo(lineX, lineY)
    builder.close()
}

fun lineToRelativeHorizontalRelativeClose(builder: PathBuilder, dx: Float, dy: Float, endDx: Float) {
    builder.lineToRelative(dx, dy)
    builder.horizontalLineToRelative(endDx)
    builder.close()
}

fun verticalRelativeHorizontalRelativeVerticalHorizontalClose(
    builder: PathBuilder,
    dy: Float,
    dx: Float,
    y: Float,
    x: Float,
) {
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineTo(y)
    builder.horizontalLineTo(x)
    builder.close()
}

fun horizontalVerticalHorizontalRelative(builder: PathBuilder, x: Float, y: Float, dx: Float) {
    builder.horizontalLineTo(x)
    builder.verticalLineTo(y)
    builder.horizontalLineToRelative(dx)
}

fun pathStartingAt(x: Float, y: Float): PathBuilder {
    val builder = PathBuilder()
    builder.moveTo(x, y)
    return builder
}

/**
 * Stores flag under name in sequence, which need not be info.properties, and returns info's
 * properties so the caller can chain the next entry.
 */
fun setFlagAndGetProperties(
    flag: Boolean,
    sequence: ValueElementSequence,
    name: String,
    info: InspectorInfo,
): ValueElementSequence {
    sequence.set(name, flag)
    return info.properties
}

/**
 * Offset 1 is the last element: for a list of 5, offset 2 reads index 3; offset 0 or any offset
 * above the size falls outside the list and throws.
 */
fun elementFromEnd(offset: Int, list: List<*>): Any? {
    return list[list.size - offset]
}

/**
 * Unlike rectPathNodes, the last edge is relative: with (2,2), dx 4, dy 3 and endDx -4, the
 * corners are (6,2), (6,5) and (2,5), so the shape is a rectangle only when endDx is -dx.
 */
fun relativeRectPath(x: Float, y: Float, dx: Float, dy: Float, endDx: Float): PathBuilder {
    val builder = PathBuilder()
    builder.moveTo(x, y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(endDx)
    builder.close()
    return builder
}

fun horizontalRelativeLineToRelativeHorizontalClose(builder: PathBuilder, dx: Float, lineDx: Float, lineDy: Float, x: Float) {
    builder.horizontalLineToRelative(dx)
    builder.lineToRelative(lineDx, lineDy)
    builder.horizontalLineTo(x)
    builder.close()
}

fun lineToRelativeVerticalRelativeClose(builder: PathBuilder, dx: Float, dy: Float, endDy: Float) {
    builder.lineToRelative(dx, dy)
    builder.verticalLineToRelative(endDy)
    builder.close()
}

fun horizontalVerticalRelativeHorizontalVertical(builder: PathBuilder, x: Float, dy: Float, endX: Float, endY: Float) {
    builder.horizontalLineTo(x)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineTo(endX)
    builder.verticalLineTo(endY)
}

fun horizontalRelativeLineToHorizontalRelativeClose(builder: PathBuilder, dx: Float, x: Float, y: Float, endDx: Float) {
    builder.horizontalLineToRelative(dx)
    builder.lineTo(x, y)
    builder.horizontalLineToRelative(endDx)
    builder.close()
}
