package app.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** A network image (a cover); nothing is drawn over [modifier]'s background while it loads or when [model] is null. */
@Composable
fun NetImage(model: String?, contentDescription: String?, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) {
    AsyncImage(model = model, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
}

@Composable
fun ImageLoader(imageUrl: String, contentDescription: String?, modifier: Modifier, contentScale: ContentScale) = NetImage(imageUrl, contentDescription, modifier, contentScale)

fun Modifier.roundedClip(radius: Int): Modifier = roundedClip(radius.dp)
