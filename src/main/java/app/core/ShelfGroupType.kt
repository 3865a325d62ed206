package app.core

/** Bookshelf order; value is what the API's "order" field takes. */
enum class ShelfGroupType(val value: String) {
    RecentRead("read"),
    RecentUpdate("update"),
    RecentAdded("add"),
}
