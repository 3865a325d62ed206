/*
 * Holds one string and a ComicDetailViewModel, and drives three suspend actions against the view
 * model's shared uiState and events flow. The string is the comic id in loadComic, the toast text
 * in emitToast and the comment body in postComment. loadComic clears nearly all screen state
 * first, then fills in the detail and the first chapter page, starts a background prefetch in
 * viewModelScope and reloads the first comment page. Failures become an error message in state or
 * a toast, while CancellationException is rethrown.
 */
package app.core

import androidx.lifecycle.viewModelScope
import com.sybevel.compose.ui.screens.comic.ComicDetailViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ComicCommentCoroutine(
    val commentText: String,
    private val viewModel:ComicDetailViewModel
)
{
    /**
     * Cancels whatever job loadJob holds and resets state before fetching, so the screen starts
     * from a clean loading state for this id.
     */
    suspend fun loadComic() {

        // 重新加载漫画，取消旧任务
        viewModel.loadJob?.cancel()

        viewModel.loadStep = 1

        // =============================
        // UI 初始化 Loading
        // =============================
        viewModel.uiState.update {

            // Sets comicId to the new id and clears the detail, chapter paging, comment flags,
            // read sets and sheets; sort order goes back to Asc.
            it.copy(

                comicId = commentText,
                detail = null,
                isInitialLoading = true,
                error = null,

                // 重置章节分页状态
                chapterSortOrder = ChapterSortOrder.Asc,
                chapterPositionStack = emptyList(),
                chapters = emptyList(),
                currentApiPage = 0,
                hasMoreChapters = true,
                isLoadingMoreChapters = false,
                chapterError = null,
                lastReadChapterId = null,
                isLoadingMoreComments = false,
                commentsError = null,
                showCommentInput = false,
                commentInput = "",
                actionMessage = null,

                // 重置阅读状态
                readChapterIds = emptySet(),
                rereadChapterIds = emptySet(),
                downloadMenuExpanded = false,

                // 重置弹窗
                showShareSheet = false,
                showFavoriteFolderSheet = false,
                favoriteFolders = null
            )
        }

        try {

            // =============================
            // 加载漫画信息（ComicDetail）
            // =============================
            val detail: ComicDetailData =
                viewModel.comicApi.getComicInfo(commentText)

            val initialChapters =
                detail.info.chapters

            viewModel.infoStep = 1

            // 初始化章节分页状态
            val initialHasMore =
                initialChapters.size < viewModel.totalChapters

            // hasMoreChapters compares the first page with viewModel.totalChapters: 20 loaded of
            // 55 gives true, and 20 of 20 gives false.
            viewModel.uiState.update {

                it.copy(

                    // 基础信息
                    detail = detail,
                    isInitialLoading = false,
                    error = null,

                    // 第一页章节
                    chapters = initialChapters,
                    hasMoreChapters = initialHasMore
                )
            }

            // 详情里的 id 为空时沿用传入的 id
            val nextId =
                detail.info.nextId.ifBlank {
                    commentText
                }

            // 后续章节预取
            if (nextId.isNotBlank() && nextId !in viewModel.seenComicIds) {

                // The id goes into seenComicIds before the launch, so a later loadComic with the
                // same next id starts no second prefetch.
                viewModel.seenComicIds.add(nextId)

                // The prefetch runs in viewModelScope, so loadComic does not wait for it, and its
                // failures are not caught by this try.
                viewModel.viewModelScope.launch {
                    viewModel.prefetchChapter(nextId)
                }

            }

            // Comments reload only after the detail is in state; a throw here still lands in the
            // catch below.
            viewModel.reloadComments(page = 1, false)

        } catch (throwable: Throwable) {

            // Cancellation from loadJob must propagate rather than show up as a load error.
            if (throwable is CancellationException) throw throwable

            // =============================
            // 加载失败处理
            // =============================
            viewModel.uiState.update {

                // Only error and isInitialLoading change here, so the fields cleared before the
                // try stay empty.
                it.copy(

                    error = viewModel.toErrorMessage(throwable),
                    isInitialLoading = false

                )
            }

        }
    }

    suspend fun emitToast() {
        viewModel.events.emit(
            ToastEvent(commentText)
        )

    }

    /**
     * Needs a non-blank session token; without one it emits NotLoggedIn and returns without
     * touching state.
     */
    suspend fun postComment() {
        val state =
            viewModel.uiState

        val hasToken =
            viewModel.sessionStore.currentToken().isNotBlank()

        if (!hasToken) {
            viewModel.events.emit(
                NotLoggedIn
            )
            return
        }

        // isActionLoading is set before the request, and both the success path and onFailure clear
        // it again.
        state.update {
            it.copy(
                isActionLoading = true,
                actionMessage = null
            )
        }

        // runCatching also catches CancellationException, and a throw from reloadComments or emit
        // after a good submit lands in onFailure too.
        runCatching {

            // comicId is read from state at call time, so it is the id that loadComic last stored.
            val result =
                viewModel.commentApi.submitComment(
                    type = 2,
                    comicId = state.value.comicId,
                    gid = "",
                    content = "",
                    comment = commentText,
                    defaultSuccessMessage = "评论发布成功"
                )

            state.update {
                it.copy(
                    showCommentInput = false,
                    commentInput = "",
                    actionMessage = null,
                    isActionLoading = false
                )
            }

            // 重置第一页
            viewModel.loadStep = 1

            // 重新加载评论
            viewModel.reloadComments(page = 1, false)

            // The toast shows the string that submitComment returned.
            viewModel.events.emit(
                ToastEvent(result)
            )
        }.onFailure { throwable ->

            state.update {
                it.copy(
                    isActionLoading = false
                )
            }

            // Rethrown only after isActionLoading is cleared, so a cancelled post does not leave
            // the loading flag set.
            if (throwable is CancellationException) throw throwable

            viewModel.events.emit(
                ToastEvent(
                    viewModel.toErrorMessage(throwable)
                )
            )
        }
    }
}
