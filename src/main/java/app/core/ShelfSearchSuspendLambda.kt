/*
 * Chooses between two actions on the shelf model by n. When n is zero it runs a debounced search,
 * and any other value emits a SearchEvent carrying the untrimmed query.
 */
package app.core

import com.sybevel.compose.ui.screens.shelf.ShelfViewModel

class ShelfSearchSuspendLambda(
    val model: ShelfViewModel,
    val query: String,
    val n: Int
) {
    suspend operator fun ActionScope.invoke() {
        if (n == 0) {
            // Debounce: search only if the trimmed query still differs after the delay
            DelayHelper.delay(350L)
            // Read after the delay, not before it.
            val currentQuery = model.uiState.value.activeQuery
            val trimmedQuery = query.trim()
            if (currentQuery != trimmedQuery) {
                model.runSearch(trimmedQuery)
            }
        } else {
            model.events.emit(SearchEvent(query))
        }
    }
}
