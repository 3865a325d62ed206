package app.core

/** The reading-history screen's state. */
data class HistoryState(
    val items: List<RecordItem> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
