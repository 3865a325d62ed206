package app.core

/** The comic comment list (comment/index) with its editor. */
data class CommentListState(
    val comicId: String,
    val comments: List<CommentItem> = emptyList(),
    val page: Int = 0,
    val hasMore: Boolean = false,
    val totalCount: Int = 0,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasError: Boolean = false,
    val errorMessage: String? = null,
    val showEditor: Boolean = false,
    val draft: String = "",
    val hint: String = "说说你的看法",
    val isSubmitting: Boolean = false,
    val pendingLikeIds: Set<String> = emptySet(),
    val pendingDeletes: Set<String> = emptySet(),
)

sealed interface CommentListEvent {
    data object NavigateToLogin : CommentListEvent
    data class NavigateToComment(val comicId: String, val commentId: String) : CommentListEvent
    data class NavigateToReport(val comicId: String, val commentId: String) : CommentListEvent
    data class ShowMessage(val message: String) : CommentListEvent
}

/** The server marks the signed-in user's own comments deletable (is_del). */
val CommentItem.isMine: Boolean get() = canDelete

/** The server's message of a failed request. */
val ApiException.serverMessage: String get() = message.orEmpty()
