package app.core

/** The category sort under the name the category state gives it. */
typealias ComicSortMode = SortMode

/** Comic list order: value is sent as "reco", order as "sort". */
enum class SortMode(val value: Int, val order: String) {
    Hot(0, "hits"),
    Latest(0, "addtime"),
    Recommended(1, "hits"),
}
