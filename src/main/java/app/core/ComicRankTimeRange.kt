package app.core

/** Time range of the popularity rank; key is both the sort key and the hits field read back. */
enum class ComicRankTimeRange(val key: String) {
    Day("rhits"),
    Week("zhits"),
    Month("yhits"),
    Total("hits"),
}
