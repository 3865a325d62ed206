package app.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter

/** What an avatar shows while its image loads, when it fails and when there is none: the person icon. */
object AvatarImageDefaults {
    val placeholder: Painter @Composable get() = rememberVectorPainter(Icons.Outlined.Person)
    val error: Painter @Composable get() = rememberVectorPainter(Icons.Outlined.Person)
    val fallback: Painter @Composable get() = rememberVectorPainter(Icons.Outlined.Person)
}
