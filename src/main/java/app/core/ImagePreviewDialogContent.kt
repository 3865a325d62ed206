/*
 * Shows the image preview over the whole screen. A black backdrop at 84% opacity fills the area,
 * and PreviewImageSet is drawn on a transparent surface inset 10dp at the sides and 26dp at the
 * top and bottom.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ImagePreviewDialogContent(
    pageIndex: String,
    onDismiss: () -> Unit,
    state: ImagePreviewState,
    pageCount: MutableIntState
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.84f))
    ) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp, vertical = 26.dp),
            color = Color.Transparent
        ) {
            // All four arguments pass straight through, so the caller still owns the paging state
            // and the page count.
            PreviewImageSet(pageIndex = pageIndex, onDismiss = onDismiss, state = state, pageCount = pageCount)
        }
    }
}
