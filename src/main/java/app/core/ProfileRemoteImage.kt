package app.core

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector

/** A vector standing in for a remote image (loading, failed or blank address), cut to a circle when [circleCrop]. */
@Composable
fun RemoteImage(vector: ImageVector, contentDescription: String, modifier: Modifier, circleCrop: Boolean) =
    imagePlaceholder(vector, contentDescription, if (circleCrop) modifier.clip(CircleShape) else modifier)
