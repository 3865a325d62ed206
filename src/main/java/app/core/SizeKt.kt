@file:JvmName("SizeKt")

package app.core

import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Modifier.size under the JVM name the decompiled Java calls. */
@JvmName("size_3ABfNKs")
fun sizeForJava(modifier: Modifier, size: Dp): Modifier = modifier.size(size)
