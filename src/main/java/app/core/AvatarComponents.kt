/*
 * Draws a circular avatar of the given size on the surface-variant colour. When the URL is blank
 * it shows a person icon. Otherwise it loads the URL with Coil, cropped to fill the circle, using
 * the shared placeholder, error and fallback images from AvatarImageDefaults.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlin.text.isBlank

@Composable
fun TopicAvatar(imageUrl: String, contentDescription: String, size: Dp) {
    // Clip comes before background, so the fill is drawn as a circle, and the size applies to both
    // branches below.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // A blank string such as "  " counts as missing and never reaches the image loader; the
        // icon then has no description, so accessibility services treat it as decorative.
        if (imageUrl.isBlank()) {
            Icon(
                imageVector = Icons.Outlined.Person,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            AsyncImage(
                model = imageUrl,
                contentDescription = contentDescription.ifBlank { "头像" },
                modifier = Modifier.fillMaxSize(),
                placeholder = AvatarImageDefaults.placeholder,
                error = AvatarImageDefaults.error,
                fallback = AvatarImageDefaults.fallback,
                contentScale = ContentScale.Crop,
            )
        }
    }
}
