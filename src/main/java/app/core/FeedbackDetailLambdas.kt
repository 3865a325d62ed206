package app.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BrokenImage
import androidx.compose.material.icons.outlined.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter

/** The feedback images' stand-ins: an image icon while loading, a broken image on failure or without an address. */
object FeedbackDetailLambdas {
    val placeholder: Painter @Composable get() = rememberVectorPainter(Icons.Outlined.Image)
    val error: Painter @Composable get() = rememberVectorPainter(Icons.Outlined.BrokenImage)
    val fallback: Painter @Composable get() = rememberVectorPainter(Icons.Outlined.BrokenImage)
}
