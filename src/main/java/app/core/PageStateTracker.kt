/*
 * Holds the current chapter load state alongside a lock and an insertion-ordered history set.
 */
package app.core

class PageStateTracker {
  val lock = Any()
  var state = ChapterLoadState()
  val history = LinkedHashSet<Any>()

  companion object {
    val settledStates = setOf(
      ChapterStatus.Released,
      ChapterStatus.LoadingNext
    )
  }

  /**
   * True only when both the snapshot and the status match.
   */
  fun isAt(chapter: ChapterSnapshot, status: ChapterStatus): Boolean {
    return state.snapshot == chapter && state.status == status
  }
}
