@file:JvmName("FeedbackDetailScreenKt")

package app.core

import androidx.compose.runtime.Composable

/** A feedback image that is loading (null) or failed to load (the text). */
@Composable
fun FeedbackDetailImageFallback(text: String?) = HomeImageFallback(text)
