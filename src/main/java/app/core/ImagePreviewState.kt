package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** The images one preview pages through and the one it opens on. */
class ImagePreviewState(val imageUrls: List<String>, val startIndex: Int)

/**
 * The preview's pages under the caption [pageIndex]; [pageCount] follows the page shown, and a tap
 * on an image closes the preview.
 */
@Composable
fun PreviewImageSet(pageIndex: String, onDismiss: () -> Unit, state: ImagePreviewState, pageCount: MutableIntState) {
    val pager = rememberPagerState(initialPage = state.startIndex.coerceIn(0, (state.imageUrls.size - 1).coerceAtLeast(0))) { state.imageUrls.size }
    LaunchedEffect(pager) { snapshotFlow { pager.currentPage }.collect { pageCount.intValue = it } }
    Column(Modifier.fillMaxSize()) {
        Text(pageIndex, Modifier.padding(8.dp), color = Color.White)
        HorizontalPager(pager, Modifier.weight(1f)) { page ->
            AsyncImage(model = state.imageUrls[page], contentDescription = null, modifier = Modifier.fillMaxSize().clickable(onClick = onDismiss), contentScale = ContentScale.Fit)
        }
    }
}
