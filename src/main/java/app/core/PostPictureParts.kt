package app.core

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** The shape of a picture tile in a post's picture grid. */
val ItemCard = RoundedCornerShape(8.dp)

/** One picture of a post, cropped to fill its tile; [title] is read out for it. */
@Composable
fun topicImageItem(url: String, title: String, modifier: Modifier = Modifier) {
    AsyncImage(model = url, contentDescription = title, modifier = modifier, contentScale = ContentScale.Crop)
}
