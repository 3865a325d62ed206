/*
 * Shows one feedback image URL as a cropped thumbnail that fills its parent. It uses the
 * placeholder, error and fallback painters held in FeedbackDetailLambdas, so these thumbnails
 * share one set of loading and failure visuals.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

@Composable
internal fun FeedbackDetailImageThumbContent(url: String) {
    coil.compose.AsyncImage(
        model = url,
        contentDescription = "反馈图片",
        modifier = Modifier.fillMaxSize(),
        placeholder = FeedbackDetailLambdas.placeholder,
        error = FeedbackDetailLambdas.error,
        fallback = FeedbackDetailLambdas.fallback,
        contentScale = ContentScale.Crop
    )
}
