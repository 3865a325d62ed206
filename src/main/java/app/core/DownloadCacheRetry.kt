/*
 * Serves as a suspend callback that forwards one cached row's ids to the cache screen's view
 * model, with the action picked by variant.
 */
package app.core

import com.sybevel.compose.ui.screens.download.DownloadCacheViewModel

// Variant 0 opens the chapter; any other variant re-queues the download.
class DownloadCacheRetry(
    val viewModel: DownloadCacheViewModel,
    val request: ChapterRowItem,
    val variant: Int,
) : suspend (ActionScope) -> Unit {

    override suspend fun invoke(scope: ActionScope) {
        when (variant) {
            0 -> viewModel.events.emit(OpenChapterEvent(request.bookId, request.chapterId))
            else -> try {
                viewModel.downloadRepository.retryDownload(request.id)
                viewModel.events.emit(MessageEvent("\u5df2\u91cd\u65b0\u52a0\u5165\u4e0b\u8f7d\u961f\u5217"))
            } catch (e: Throwable) {
                // Any failure, cancellation included, is reported as an error message instead of
                // propagating.
                viewModel.events.emit(MessageEvent(DownloadCacheViewModel.errorMessage(viewModel, e)))
            }
        }
    }
}
