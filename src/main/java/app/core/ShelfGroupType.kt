package app.core

/** The shelf screen names the order so. */
typealias ShelfSort = ShelfGroupType

/** Bookshelf order; value is what the API's "order" field takes. */
enum class ShelfGroupType(val value: String) {
    RecentRead("read"),
    RecentUpdate("update"),
    RecentAdded("add"),
}
