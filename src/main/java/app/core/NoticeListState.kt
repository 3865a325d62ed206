package app.core

/** What the notice list shows: the pages loaded so far and whether more can follow. */
data class NoticeListState(
    val items: List<NoticeItem> = emptyList(),
    val page: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String? = null,
)

/** What the notice detail shows. */
data class NoticeDetailState(
    val notice: NoticeItem? = null,
    val loading: Boolean = true,
    val error: String? = null,
)
