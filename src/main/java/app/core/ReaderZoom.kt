package app.core

import android.view.View
import android.view.ViewConfiguration
import androidx.compose.animation.core.animate
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The chapter list's zoom: [scale] (1 to [MAX_SCALE]) and the horizontal [offsetX] the content
 * applies around its top centre; the vertical position is the list's own scroll.
 */
class ReaderZoomSession {
    var scale by mutableFloatStateOf(1f)
        private set
    var offsetX by mutableFloatStateOf(0f)
        private set

    val isZoomed: Boolean get() = scale > 1f

    /**
     * Scales by [zoomChange] within the limits; the list scrolls so the row at the middle of the
     * [viewportHeight] visible pixels stays in the middle (without a [listState] the list keeps its
     * scroll), and the horizontal offset scales along.
     */
    fun zoomBy(zoomChange: Float, viewportHeight: Int, listState: LazyListState?) {
        // A step that is not a finite positive factor is ignored; one step is held to the reader's limits.
        val change = ComicReaderViewModel.clampZoom(zoomChange) ?: return
        val old = scale
        val new = (old * change).coerceIn(1f, MAX_SCALE)
        if (new == old) return
        scale = new
        offsetX = if (new == 1f) 0f else offsetX * new / old
        listState?.dispatchRawDelta(viewportHeight / 2f / old - viewportHeight / 2f / new)
    }

    /** Moves the zoomed content sideways by [dx], never past the edges of a [viewportWidth] wide view. */
    fun panBy(dx: Float, viewportWidth: Int) {
        val limit = viewportWidth * (scale - 1f) / 2f
        offsetX = (offsetX + dx).coerceIn(-limit, limit)
    }

    companion object {
        const val MAX_SCALE = 3f
        const val DOUBLE_TAP_SCALE = 2f
    }
}

/** The centre of the fingers of a pinch in the zoom box; NaN while no pinch is tracked. */
class ChapterPinchFocal {
    var focalX: Float = Float.NaN
    var focalY: Float = Float.NaN

    /** The focal point measured from the viewport's top-left, kept within its [viewportWidth]. */
    fun viewportTopLeft(viewportWidth: Int): Offset = Offset(focalX.coerceIn(0f, viewportWidth.toFloat()), focalY)
}

/** The fling state under the name the fling handler gives it. */
typealias ZoomDragState = ZoomFlingState

/** The fling the zoom started on the list; [reset] stops it. */
class ZoomFlingState {
    var flingJob: Job? = null

    fun reset() {
        flingJob?.cancel()
        flingJob = null
    }
}

/** Records the centre of two or more fingers in [focal] while they are down; one finger or none clears it. */
internal fun Modifier.chapterPinchFocus(enabled: Boolean, focal: ChapterPinchFocal): Modifier = pointerInput(enabled, focal) {
    if (!enabled) return@pointerInput
    awaitEachGesture {
        do {
            val pressed = awaitPointerEvent(PointerEventPass.Initial).changes.filter { it.pressed }
            if (pressed.size >= 2) {
                focal.focalX = pressed.sumOf { it.position.x.toDouble() }.toFloat() / pressed.size
                focal.focalY = pressed.sumOf { it.position.y.toDouble() }.toFloat() / pressed.size
            } else {
                focal.focalX = Float.NaN
                focal.focalY = Float.NaN
            }
        } while (pressed.isNotEmpty())
    }
}

/** While zoomed, one-finger drags pan the zoomed content and scroll the list, then fling it. */
internal suspend fun PointerInputScope.chapterZoomFling(
    zoomEnabled: Boolean,
    zoomed: Boolean,
    flingHandledByZoom: ZoomFlingState,
    viewConfiguration: ViewConfiguration,
    zoomSession: ReaderZoomSession,
    scope: CoroutineScope,
    lazyListState: LazyListState,
    flingBehavior: FlingBehavior,
) = with(
    ZoomFlingHandler(zoomEnabled, zoomed, flingHandledByZoom, viewConfiguration, zoomSession, scope, lazyListState, flingBehavior)
) { handle() }

/**
 * One-finger drags of the zoomed list, taken before the list sees them: past the touch slop they
 * pan the content sideways and scroll the list (in unzoomed pixels), and the lift flings the list.
 */
internal fun ZoomFlingGesture(
    dragState: ZoomFlingState,
    viewConfig: ViewConfiguration,
    zoomSession: ReaderZoomSession,
    enabled: Boolean,
    scope: CoroutineScope,
    listState: LazyListState,
    flingBehavior: FlingBehavior,
): suspend AwaitPointerEventScope.() -> Unit = {
    while (enabled) {
        val down = awaitPointerEvent(PointerEventPass.Initial).changes.singleOrNull { it.pressed && !it.previousPressed } ?: continue
        dragState.reset()
        val tracker = VelocityTracker().apply { addPointerInputChange(down) }
        var dragging = false
        var moved = Offset.Zero
        while (true) {
            val changes = awaitPointerEvent(PointerEventPass.Initial).changes
            // A second finger hands the gesture to the pinch.
            if (changes.count { it.pressed } > 1) break
            val change = changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                if (dragging) {
                    change.consume()
                    val velocity = -tracker.calculateVelocity().y / zoomSession.scale
                    dragState.flingJob = scope.launch { listState.scroll { with(flingBehavior) { performFling(velocity) } } }
                }
                break
            }
            tracker.addPointerInputChange(change)
            val delta = change.position - change.previousPosition
            moved += delta
            if (!dragging && (abs(moved.x) > viewConfig.scaledTouchSlop || abs(moved.y) > viewConfig.scaledTouchSlop)) dragging = true
            if (dragging) {
                change.consume()
                zoomSession.panBy(delta.x, size.width)
                listState.dispatchRawDelta(-delta.y / zoomSession.scale)
            }
        }
    }
}

/**
 * Taps on the zoom box: a double tap zooms in at the tapped point (or back out when zoomed), a
 * single tap toggles the reader controls; [lastKnownFinger] keeps the x of the last press.
 */
internal suspend fun PointerInputScope.chapterZoomPointer(
    zoomEnabled: Boolean,
    zoomSession: ReaderZoomSession,
    scope: CoroutineScope,
    zoomTargetWidth: MutableIntState,
    zoomTargetHeight: MutableIntState,
    zoomTargetPosition: MutableState<Offset?>,
    currentOnZoomStarted: State<() -> Unit>,
    view: View,
    lastKnownFinger: MutableFloatState,
    currentOnControlTap: State<() -> Unit>,
) {
    detectTapGestures(
        onPress = { lastKnownFinger.floatValue = it.x },
        onDoubleTap = if (!zoomEnabled) null else { position ->
            zoomTargetPosition.value = position
            val target = if (zoomSession.isZoomed) 1f else ReaderZoomSession.DOUBLE_TAP_SCALE
            if (target > 1f) currentOnZoomStarted.value.invoke()
            scope.launch {
                animate(zoomSession.scale, target) { value, _ ->
                    val width = zoomTargetWidth.intValue
                    val before = zoomSession.scale
                    zoomSession.zoomBy(value / before, zoomTargetHeight.intValue, null)
                    // Keeps the tapped point under the finger while zooming in.
                    zoomSession.panBy((width / 2f - position.x) * (zoomSession.scale / before - 1f), width)
                }
            }
        },
        onTap = { currentOnControlTap.value.invoke() },
    )
}
