/*
 * Snapshot of a comic detail screen: loaded detail, chapter sheet with sort and paging flags,
 * comments with draft input, a score sheet and a download-access dialog. Every field except
 * comicId has a default, so a state starts from the id alone and changes by copy.
 */
package app.core

/**
 * Liking and deleting are tracked as sets of comment ids, so several comments can show pending
 * actions at once; commentCount is kept separate from the comments list size.
 */
data class ComicDetailUiState(
    val comicId: String,
    val detail: ComicDetailData? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isFavoriteChanging: Boolean = false,
    val isChapterSheetVisible: Boolean = false,
    val chapterSort: ChapterFilter = ChapterFilter.IMPORTANCE,
    val chapters: List<ChapterItem> = emptyList(),
    val isChapterLoading: Boolean = false,
    val hasMoreChapters: Boolean = false,
    val chapterErrorMessage: String? = null,
    val chapterSheetMessage: String? = null,
    val comments: List<CommentItem> = emptyList(),
    val commentCount: Int = 0,
    val isCommentsLoading: Boolean = false,
    val hasMoreComments: Boolean = false,
    val commentsErrorMessage: String? = null,
    val isCommentInputVisible: Boolean = false,
    val commentDraft: String = "",
    val commentDraftError: String? = null,
    val isCommentSubmitting: Boolean = false,
    val commentLikingIds: Set<String> = emptySet(),
    val commentDeletingIds: Set<String> = emptySet(),
    val isScoreSheetVisible: Boolean = false,
    val selectedScore: Float = 0f,
    val isScoreSubmitting: Boolean = false,
    val scoreErrorMessage: String? = null,
    val isDownloadAccessDialogVisible: Boolean = false,
)
