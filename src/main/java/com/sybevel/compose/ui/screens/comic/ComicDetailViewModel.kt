/*
 * Drives the comic detail screen. One ComicDetailUiState flow holds the loaded detail, the paged
 * chapters and comments, and the flags of each sheet, dialog and pending request. One-off
 * navigation and messages go out through a buffered event flow. load() fetches the detail first
 * and only on success starts chapter and comment page 1, each on its own cancellable job, so a new
 * request for the same list cancels the old one. Page counters live outside the state and are
 * stepped back when an appended page fails, and most actions that need an account go through
 * requireLogin first.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.ApiException
import app.core.ChapterFilter
import app.core.ChapterItem
import app.core.ComicDetailApi
import app.core.ComicDetailUiState
import app.core.CommentApi
import app.core.ForumApi
import app.core.SessionStore
import app.core.SettingsStore
import java.io.IOException
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the detail screen does outside its own state: messages and the screens it opens. */
sealed interface ComicDetailEvent {
    data class Message(val text: String) : ComicDetailEvent
    data class OpenReader(val comicId: String, val chapterId: String) : ComicDetailEvent
    data object OpenLogin : ComicDetailEvent
    data object OpenAllComments : ComicDetailEvent
    data class OpenDownload(val comicId: String) : ComicDetailEvent
}

/**
 * comicId only seeds the state; the private comicId getter reads it back from there.
 */
class ComicDetailViewModel internal constructor(
    comicId: String,
    private val detailApi: ComicDetailApi,
    private val forumApi: ForumApi,
    private val commentApi: CommentApi,
    private val settings: SettingsStore,
    private val sessionStore: SessionStore,
) : ViewModel() {
    /**
     * Every change goes through state.update, so copy() changes made by concurrent coroutines
     * don't overwrite each other.
     */
    val state = MutableStateFlow(ComicDetailUiState(comicId))
    val uiState: StateFlow<ComicDetailUiState> = state
    /**
     * Holds up to 8 undelivered events for a slow collector; tryEmit callers drop the event when
     * that buffer is full, while emit callers suspend. With no collector, events are not kept.
     */
    val events = MutableSharedFlow<ComicDetailEvent>(extraBufferCapacity = 8)
    /**
     * Last chapter page requested. loadNextChapterPage pre-increments it and a failed append steps
     * it back, so after page 2 fails the next call asks for page 2 again.
     */
    var chapterPage = 1
    /**
     * Last comment page requested, stepped the same way as chapterPage.
     */
    var page = 1
    /**
     * One job per stream; starting a stream cancels its previous job, so an older response can't
     * overwrite a newer one.
     */
    private var loadJob: Job? = null
    private var chapterJob: Job? = null
    private var commentJob: Job? = null

    /**
     * Loading starts as soon as the view model is created.
     */
    init {
        load()
    }

    private val comicId: String get() = state.value.comicId

    /**
     * Reloads the whole screen: it clears the old error, fetches the detail, then resets both page
     * counters and restarts chapters and comments from page 1. A failed detail fetch leaves the
     * lists as they were and shows the error.
     */
    fun load() {
        loadJob?.cancel()
        state.update { it.copy(isLoading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            try {
                val detail = detailApi.getComicInfo(comicId)
                state.update { it.copy(detail = detail, isLoading = false) }
                chapterPage = 1
                page = 1
                loadChapters(1, false)
                loadComments(1, false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                state.update { it.copy(isLoading = false, errorMessage = e.toMessage("漫画详情加载失败")) }
            }
        }
    }

    /**
     * Fetches one chapter page. With append the page goes after the current list; otherwise it
     * replaces the list. hasMoreChapters comes from the server and gates loadNextChapterPage.
     */
    fun loadChapters(page: Int, append: Boolean) {
        chapterJob?.cancel()
        // Captured before launch, so the request uses the sort in force when the call was made.
        val sort = state.value.chapterSort
        state.update { it.copy(isChapterLoading = true, chapterErrorMessage = null) }
        chapterJob = viewModelScope.launch {
            try {
                val result = detailApi.fetchChapters(comicId, sort, page)
                state.update {
                    it.copy(
                        chapters = if (append) it.chapters + result.chapters else result.chapters,
                        hasMoreChapters = result.hasMore,
                        isChapterLoading = false,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A failed further page is asked for again next time.
                if (append) chapterPage = (chapterPage - 1).coerceAtLeast(1)
                state.update { it.copy(isChapterLoading = false, chapterErrorMessage = e.toMessage("章节加载失败")) }
            }
        }
    }

    fun loadNextChapterPage() {
        val current = state.value
        // Skipped while a chapter load runs or after the server reported no more pages, so the
        // counter moves only for a request that is actually sent.
        if (!current.isChapterLoading && current.hasMoreChapters) loadChapters(++chapterPage, true)
    }

    /** Ignored while chapters load, so a second change cannot interleave with a page load. */
    fun changeChapterSort(sort: ChapterFilter) {
        val current = state.value
        if (current.chapterSort == sort || current.isChapterLoading) return
        chapterPage = 1
        // The new sort must be in state before loadChapters reads it, and the list is emptied so
        // the old order isn't shown under the new sort.
        state.update { it.copy(chapterSort = sort, chapters = emptyList()) }
        loadChapters(chapterPage, false)
    }

    fun openChapterSheet() = state.update { it.copy(isChapterSheetVisible = true, chapterSheetMessage = null) }

    fun closeChapterSheet() = state.update { it.copy(isChapterSheetVisible = false) }

    /**
     * Closes the sheet before asking the screen to open the reader; tryEmit drops the event if the
     * buffer is full.
     */
    fun onChapterClick(chapter: ChapterItem) {
        state.update { it.copy(isChapterSheetVisible = false) }
        events.tryEmit(ComicDetailEvent.OpenReader(comicId, chapter.id))
    }

    /** Continues at the chapter last read (the reader keeps it in settings), else starts at the first. */
    fun onReadButtonClick() {
        viewModelScope.launch {
            // Reads the stored chapter once. A blank stored id falls through to the first chapter
            // of page 1 under the IMPORTANCE sort.
            val last = settings.stringFlow(stringPreferencesKey("reader_last_chapter_$comicId"), "").first()
            val chapterId = last.ifBlank {
                try {
                    detailApi.fetchChapters(comicId, ChapterFilter.IMPORTANCE, 1).chapters.firstOrNull()?.id.orEmpty()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // A failed fetch reports its error and ends the launch, so no second
                    // no-chapter message follows.
                    events.emit(ComicDetailEvent.Message(e.toMessage("章节加载失败")))
                    return@launch
                }
            }
            // An empty first page also ends here, with a no-chapters message.
            if (chapterId.isBlank()) events.emit(ComicDetailEvent.Message("暂无可阅读的章节"))
            else events.emit(ComicDetailEvent.OpenReader(comicId, chapterId))
        }
    }

    /**
     * Does nothing before the detail loads or while a favourite request runs. An already favourite
     * comic only gets a message, because there is no removal path here. On success the comic in
     * the current detail is marked favourite in place, without a reload.
     */
    fun onFavoriteClick() {
        val current = state.value
        val comic = current.detail?.comic ?: return
        if (current.isFavoriteChanging) return
        if (comic.isFavorite) {
            events.tryEmit(ComicDetailEvent.Message("已收藏"))
            return
        }
        viewModelScope.launch {
            if (!requireLogin()) return@launch
            // Set only after the login check passes, so a guest never leaves the flag on.
            state.update { it.copy(isFavoriteChanging = true) }
            try {
                val message = forumApi.addFavorite(comic.id)
                // Copies through s.detail at update time, so a detail reloaded in the meantime is
                // the one that gets marked.
                state.update { s -> s.copy(isFavoriteChanging = false, detail = s.detail?.let { it.copy(comic = it.comic.copy(isFavorite = true)) }) }
                events.emit(ComicDetailEvent.Message(message))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                state.update { it.copy(isFavoriteChanging = false) }
                events.emit(ComicDetailEvent.Message(e.toMessage("收藏失败")))
            }
        }
    }

    fun openScoreSheet() {
        val comic = state.value.detail?.comic ?: return
        viewModelScope.launch {
            if (!requireLogin()) return@launch
            // userScore() is halved into stars, so a stored 7 opens at 3.5; without a score the
            // slider starts at 5.
            state.update { it.copy(isScoreSheetVisible = true, scoreErrorMessage = null, selectedScore = comic.userScore()?.div(2f) ?: 5f) }
        }
    }

    fun closeScoreSheet() {
        // Ignored while a submit runs; a successful submit closes the sheet itself.
        if (!state.value.isScoreSubmitting) state.update { it.copy(isScoreSheetVisible = false) }
    }

    /** Score edits snap to half stars within 0.5..5 and are ignored while a submit runs. */
    fun onScoreValueChange(value: Float) {
        if (state.value.isScoreSubmitting) return
        // Example: 3.3 doubles to 6.6, rounds to 7 and halves to 3.5; 0.1 rounds to 0 and is
        // raised to 0.5.
        state.update { it.copy(selectedScore = ((2 * value).roundToInt() / 2.0f).coerceIn(0.5f, 5.0f)) }
    }

    fun submitScore() {
        val current = state.value
        val comic = current.detail?.comic ?: return
        // Returns early while a submit runs and also when comic.completed is true.
        if (current.isScoreSubmitting || comic.completed) return
        state.update { it.copy(isScoreSubmitting = true, scoreErrorMessage = null) }
        viewModelScope.launch {
            try {
                // The star value goes out doubled as an integer, so 3.5 stars are sent as 7.
                val message = detailApi.submitScore(comic.id, (current.selectedScore * 2).roundToInt())
                // Refetches the detail so the shown score updates. A failed refetch keeps the old
                // detail and the submit still counts as a success.
                val detail = runCatching { detailApi.getComicInfo(comic.id) }.getOrNull()
                state.update { it.copy(isScoreSubmitting = false, isScoreSheetVisible = false, detail = detail ?: it.detail) }
                events.emit(ComicDetailEvent.Message(message))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // On failure the sheet stays open and shows the error inside it.
                state.update { it.copy(isScoreSubmitting = false, scoreErrorMessage = e.toMessage("评分失败")) }
            }
        }
    }

    /**
     * Loads five comments per page. commentCount and hasMoreComments take the server's latest
     * values, on an append as well.
     */
    fun loadComments(page: Int, append: Boolean) {
        commentJob?.cancel()
        state.update { it.copy(isCommentsLoading = true, commentsErrorMessage = null) }
        commentJob = viewModelScope.launch {
            try {
                val result = commentApi.loadComments(comicId, page, 5)
                state.update {
                    it.copy(
                        // Comments posted meanwhile shift the pages: one already shown is not added twice.
                        comments = if (append) (it.comments + result.comments).distinctBy { c -> c.id } else result.comments,
                        commentCount = result.totalCount,
                        hasMoreComments = result.hasMore,
                        isCommentsLoading = false,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Same step-back as for chapters; the qualified name is needed because the
                // parameter page shadows the field.
                if (append) this@ComicDetailViewModel.page = (this@ComicDetailViewModel.page - 1).coerceAtLeast(1)
                state.update { it.copy(isCommentsLoading = false, commentsErrorMessage = e.toMessage("评论加载失败")) }
            }
        }
    }

    fun loadNextCommentPage() {
        val current = state.value
        if (!current.isCommentsLoading && current.hasMoreComments) loadComments(++page, true)
    }

    fun retryComments() {
        // Ignored while a comment load runs, so a retry doesn't cancel it. Otherwise the list
        // restarts from page 1 and is replaced.
        if (state.value.isCommentsLoading) return
        page = 1
        loadComments(1, false)
    }

    fun onAllCommentsClick() {
        events.tryEmit(ComicDetailEvent.OpenAllComments)
    }

    fun openCommentInput() {
        viewModelScope.launch {
            // The input opens only after the login check; a guest is sent to login instead.
            if (requireLogin()) state.update { it.copy(isCommentInputVisible = true, commentDraftError = null) }
        }
    }

    fun closeCommentInput() {
        if (!state.value.isCommentSubmitting) state.update { it.copy(isCommentInputVisible = false) }
    }

    fun onCommentDraftChange(text: String) {
        state.update {
            // Keeps the first 200 characters and flags the cut. Example: 205 characters store 200
            // and show the truncation notice, while 200 or fewer clear the flag.
            it.copy(commentDraft = text.take(200), commentDraftError = if (text.length > 200) "评论最多 200 字，已自动截断" else null)
        }
    }

    /** Sends [draft] (the comment input's text as read by the caller); a blank draft is not sent. */
    fun submitComment(draft: String) {
        val current = state.value
        if (current.isCommentSubmitting) return
        // The trimmed text is what gets sent.
        val text = draft.trim()
        if (text.isEmpty()) {
            state.update { it.copy(commentDraftError = "请输入评论内容") }
            return
        }
        // Set before launch, so a second tap before the coroutine runs is already rejected.
        state.update { it.copy(isCommentSubmitting = true, commentDraftError = null) }
        viewModelScope.launch {
            try {
                val message = commentApi.addComment(2, comicId, "", "", text, "评论发布成功")
                // On success the input closes, the draft is cleared and comments restart from page
                // 1.
                state.update { it.copy(isCommentSubmitting = false, isCommentInputVisible = false, commentDraft = "") }
                page = 1
                loadComments(1, false)
                events.emit(ComicDetailEvent.Message(message))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                state.update { it.copy(isCommentSubmitting = false, commentDraftError = e.toMessage("评论发布失败")) }
            }
        }
    }

    /**
     * An id already in commentLikingIds has a request in flight and is ignored. The id is added
     * before launch and removed in finally, also when the login check fails or the request throws.
     * On success the like is flipped locally without a reload: a liked comment with 5 likes
     * becomes unliked with 4, and the count never goes below 0.
     */
    fun onCommentLikeClick(commentId: String) {
        if (commentId.isBlank() || commentId in state.value.commentLikingIds) return
        state.update { it.copy(commentLikingIds = it.commentLikingIds + commentId) }
        viewModelScope.launch {
            try {
                if (!requireLogin()) return@launch
                val message = commentApi.likeComment(commentId)
                state.update { s ->
                    s.copy(comments = s.comments.map {
                        if (it.id != commentId) it
                        else it.copy(isLiked = !it.isLiked, likeCount = (it.likeCount + if (it.isLiked) -1 else 1).coerceAtLeast(0))
                    })
                }
                events.emit(ComicDetailEvent.Message(message))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                events.emit(ComicDetailEvent.Message(e.toMessage("点赞失败")))
            } finally {
                state.update { it.copy(commentLikingIds = it.commentLikingIds - commentId) }
            }
        }
    }

    fun onCommentDeleteClick(commentId: String) {
        // Same in-flight guard as liking, keyed by commentDeletingIds; the id is cleared in
        // finally whatever the outcome.
        if (commentId.isBlank() || commentId in state.value.commentDeletingIds) return
        state.update { it.copy(commentDeletingIds = it.commentDeletingIds + commentId) }
        viewModelScope.launch {
            try {
                val message = commentApi.deleteComment(commentId)
                // The comment is removed locally and the count lowered, floored at 0.
                state.update { s ->
                    s.copy(comments = s.comments.filter { it.id != commentId }, commentCount = (s.commentCount - 1).coerceAtLeast(0))
                }
                // The server's pages moved up by one: the last page read is read again, else the next page would skip a comment.
                if (state.value.hasMoreComments) loadComments(page, true)
                events.emit(ComicDetailEvent.Message(message))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                events.emit(ComicDetailEvent.Message(e.toMessage("删除失败")))
            } finally {
                state.update { it.copy(commentDeletingIds = it.commentDeletingIds - commentId) }
            }
        }
    }

    /** Downloads need an account; a guest is told so in the download access dialog. */
    fun onDownloadButtonClick() {
        viewModelScope.launch {
            // The token is read on every click. A blank token shows the download dialog rather
            // than the login screen.
            if (sessionStore.readUserToken().isBlank()) state.update { it.copy(isDownloadAccessDialogVisible = true) }
            else events.emit(ComicDetailEvent.OpenDownload(comicId))
        }
    }

    fun closeDownloadAccessDialog() = state.update { it.copy(isDownloadAccessDialogVisible = false) }

    /**
     * Returns true when a non-blank token is stored. Otherwise it emits OpenLogin and then a
     * message, suspending if the buffer is full, and returns false so callers stop.
     */
    private suspend fun requireLogin(): Boolean {
        if (sessionStore.readUserToken().isNotBlank()) return true
        events.emit(ComicDetailEvent.OpenLogin)
        events.emit(ComicDetailEvent.Message("请先登录"))
        return false
    }

    /**
     * Network failures (IOException) get one fixed message; any other failure uses its own
     * non-blank message, else the given fallback.
     */
    private fun Throwable.toMessage(fallback: String): String = when (this) {
        is ApiException -> message?.takeIf { it.isNotBlank() } ?: fallback
        is IOException -> "网络连接失败，请稍后重试"
        else -> message?.takeIf { it.isNotBlank() } ?: fallback
    }

    /**
     * Creates the view model with the stored arguments whatever class is asked for; the cast holds
     * only for requests for ComicDetailViewModel.
     */
    internal class Factory(
        private val comicId: String,
        private val detailApi: ComicDetailApi,
        private val forumApi: ForumApi,
        private val commentApi: CommentApi,
        private val settings: SettingsStore,
        private val sessionStore: SessionStore,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ComicDetailViewModel(comicId, detailApi, forumApi, commentApi, settings, sessionStore) as T
    }
}
