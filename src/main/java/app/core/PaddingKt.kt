@file:JvmName("PaddingKt")

package app.core

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// Modifier.padding under the JVM names the decompiled Java calls.
@JvmName("padding_3ABfNKs")
fun paddingForJava(modifier: Modifier, all: Dp): Modifier = modifier.padding(all)

@JvmName("padding_VpY3zN4")
fun paddingForJava(modifier: Modifier, horizontal: Dp, vertical: Dp): Modifier = modifier.padding(horizontal, vertical)
