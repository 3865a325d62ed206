/*
 * Installs a zoom fling gesture on a pointer input scope, but only when both vertical interception
 * and horizontal scrolling are enabled. The gesture then runs inside awaitPointerEventScope with
 * the drag state, view configuration, zoom session, paging provider, list state and fling
 * behavior.
 */
package app.core

import android.view.ViewConfiguration
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ZoomFlingHandler(
    private val verticalInterceptEnabled: Boolean,
    private val horizontalScrollEnabled: Boolean,
    private val dragState: ZoomDragState,
    private val viewConfig: ViewConfiguration,
    private val scrollState: ReaderZoomSession,
    private val continuousPagingEnabledProvider: ActionScope,
    private val listState: LazyListState,
    private val flingBehavior: FlingBehavior,
) {
    suspend fun PointerInputScope.handle() {
        // If either flag is false, the handler returns and no pointer events are read.
        if (!verticalInterceptEnabled || !horizontalScrollEnabled) {
            return
        }
        // Once past the guard, verticalInterceptEnabled is true when it reaches the gesture.
        awaitPointerEventScope(
            ZoomFlingGesture(
                dragState,
                viewConfig,
                scrollState,
                verticalInterceptEnabled,
                continuousPagingEnabledProvider,
                listState,
                flingBehavior,
            )
        )
    }
}
