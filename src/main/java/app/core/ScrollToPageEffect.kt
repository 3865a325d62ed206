/*
 * Consumes one pending page request: rounds its fractional page to a valid list index, hides the
 * controls, scrolls there and reports the index, then clears the request only if it is still the
 * same one.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import kotlin.math.roundToInt

internal suspend fun ScrollToPageEffect(
    pageHolder: PageHolder,
    pageIndices: List<Int>,
    pageSnapState: ViewStateHolder,
    listState: LazyListState,
    onPageChanged: (Int) -> Unit
) {
    val request = pageHolder.current.value ?: return

    // With no pages nothing scrolls, but the request is still cleared below.
    if (pageIndices.isNotEmpty()) {
        val floatIndex = request.page
        // For example, page 2.6 with three pages rounds to 3 and is coerced to 2, while NaN or an
        // infinite page gives 0.
        val safeIndex = if (pageIndices.isNotEmpty() && floatIndex.isFinite()) {
            floatIndex.roundToInt().coerceIn(0, pageIndices.lastIndex)
        } else {
            0
        }

        pageSnapState.state.value = ControlsVisible.HIDDEN
        listState.scrollToItem(safeIndex)
        onPageChanged(safeIndex)
    }

    // Only the exact request just consumed is cleared; a newer request stays pending.
    val current = pageHolder.current.value
    if (current != null && current.id == request.id) {
        pageHolder.current.value = null
    }
}
