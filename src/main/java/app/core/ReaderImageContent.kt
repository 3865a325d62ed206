/*
 * Picks the error slot for a failed reader page image; a non-null image state goes to the standard
 * fallback.
 */
package app.core

import androidx.compose.runtime.Composable
import coil.compose.SubcomposeAsyncImageScope

fun readerImageErrorContent(
    imageState: ReaderImageState?,
    retryState: ReaderRetryState,
    pageIndex: Int,
    request: ReaderImageRequest,
): @Composable SubcomposeAsyncImageScope.(ImageLoadError) -> Unit = {
    if (imageState == null) {
        // The retry button shows only while retrying.value is true; otherwise a placeholder says
        // an automatic retry is under way.
        if (retryState.retrying.value) {
            ReaderImageError(
                pageNumber = pageIndex,
                onRetry = retryState::retryPage,
            )
        } else {
            ReaderImagePlaceholder(
                pageNumber = pageIndex,
                text = "网络波动，正在自动重试"
            )
        }
    } else {
        ReaderStandardImageFallback(
            request = request,
            pageNumber = pageIndex,
        )
    }
}
