@file:JvmName("PostDetailStates")

package app.core

import androidx.compose.runtime.Composable

/** The post detail's load error, with a retry. */
@Composable
fun postInlineErrorCard(message: String, onRetry: () -> Unit) = cardErrorState(message, onRetry)
