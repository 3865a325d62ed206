package app.core

/** Order of community posts; value is what the API's "order" field takes. */
enum class SortOrder(val value: String) {
    Hot("hot"),
    New("new"),
}
