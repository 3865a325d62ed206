/*
 * Wraps reader content in a Box that adds pinch zoom, pan, fling and tap handling on top of a lazy
 * list. Layout writes the Box size into state. chapterPinchFocus records the pinch focal point.
 * The transformable callback combines the two and forwards each zoom step to zoomSession. The
 * fling and pointer handlers receive the same state objects, so every gesture path reads and
 * writes one shared zoom target.
 */
package app.core

import android.view.ViewConfiguration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ReaderChapterZoom(
    zoomSession: ReaderZoomSession,
    lazyListState: LazyListState,
    zoomEnabled: Boolean,
    onZoomStarted: () -> Unit,
    onControlTap: () -> Unit,
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Passed to the pointer handler and also used as one of its restart keys.
    val view = LocalView.current
    // Used by chapterZoomPointer. Fling work runs in its own flingScope below.
    val scope = rememberCoroutineScope()
    // The focal point stays unset (NaN) until a pinch is tracked
    val pinchFocalState = remember {
        ChapterPinchFocal().apply {
            focalX = Float.NaN
            focalY = Float.NaN
        }
    }
    // Stays null until the first zoom step sets it. After that it holds the latest target, which
    // the pointer handler reads.
    val zoomTargetPosition = remember { mutableStateOf<Offset?>(null) }
    // Measured size in pixels, 0 until the first layout. The transform callback treats a width of
    // 0 as not ready.
    val zoomTargetWidth = remember { mutableIntStateOf(0) }
    val zoomTargetHeight = remember { mutableIntStateOf(0) }
    // Float state starting at 0 that survives recomposition and is passed only to
    // chapterZoomPointer.
    val lastKnownFinger = remember { mutableFloatStateOf(0f) }
    // The pointerInput blocks do not restart when these callbacks change. Reading them through
    // updated state means the gestures call the newest lambdas.
    val currentOnZoomStarted = rememberUpdatedState(onZoomStarted)
    val currentOnControlTap = rememberUpdatedState(onControlTap)
    // Uses only zoomChange. The pan offset and rotation arguments are ignored here.
    val transformableState = rememberTransformableState { zoomChange, _, _ ->
        val viewportWidth = zoomTargetWidth.intValue
        // The zoom step does nothing until the Box has been measured and chapterPinchFocus has
        // replaced the NaN focal point, because NaN fails isFinite.
        if (viewportWidth <= 0 || !pinchFocalState.focalX.isFinite()) return@rememberTransformableState
        // The target position is updated before zoomBy runs, so both move together on every step.
        zoomTargetPosition.value = pinchFocalState.viewportTopLeft(viewportWidth)
        zoomSession.zoomBy(zoomChange, zoomTargetHeight.intValue, lazyListState)
        // Fires on every accepted zoom step, not only on the first one.
        currentOnZoomStarted.value.invoke()
    }
    val flingScope = rememberCoroutineScope()
    // Flag object shared with the fling handler and reset by the effect below.
    val flingHandledByZoom = remember { ZoomFlingState() }
    val flingScroller = ScrollableDefaults.flingBehavior()
    val context = LocalContext.current
    // Remembered per context so the configuration is not fetched again on every recomposition.
    val viewConfiguration = remember(context) { ViewConfiguration.get(context) }
    // Snapshot taken at composition and used as a restart key, whereas canPan reads
    // zoomSession.isZoomed live on each gesture.
    val zoomed = zoomSession.isZoomed

    // Has the same keys as the fling pointerInput, so each time that handler restarts, the flag is
    // reset and no state from the old setup carries over.
    DisposableEffect(zoomEnabled, zoomed, lazyListState) {
        onDispose { flingHandledByZoom.reset() }
    }

    Box(
        modifier = modifier
            .onGloballyPositioned { coordinates ->
                zoomTargetWidth.intValue = coordinates.size.width
                // The height is passed to zoomBy with each zoom step.
                zoomTargetHeight.intValue = coordinates.size.height
            }
            .chapterPinchFocus(zoomEnabled, pinchFocalState)
            .pointerInput(zoomEnabled, zoomed, lazyListState) {
                // Restarts whenever zoomEnabled, the zoomed snapshot or the list state changes.
                chapterZoomFling(
                    zoomEnabled = zoomEnabled,
                    zoomed = zoomed,
                    flingHandledByZoom = flingHandledByZoom,
                    viewConfiguration = viewConfiguration,
                    zoomSession = zoomSession,
                    scope = flingScope,
                    lazyListState = lazyListState,
                    flingBehavior = flingScroller,
                )
            }
            .transformable(
                transformableState,
                canPan = { zoomSession.isZoomed },
                lockRotationOnZoomPan = true,
                enabled = zoomEnabled,
            )
            .pointerInput(zoomEnabled, zoomTargetWidth.intValue, view) {
                // Keyed on the measured width, so the handler restarts after a resize instead of
                // keeping the old width.
                chapterZoomPointer(
                    zoomEnabled = zoomEnabled,
                    zoomSession = zoomSession,
                    scope = scope,
                    zoomTargetWidth = zoomTargetWidth,
                    zoomTargetHeight = zoomTargetHeight,
                    zoomTargetPosition = zoomTargetPosition,
                    currentOnZoomStarted = currentOnZoomStarted,
                    view = view,
                    lastKnownFinger = lastKnownFinger,
                    currentOnControlTap = currentOnControlTap,
                )
            }
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
        content = content,
    )
}
