package app.core

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

/** Routes of the reader: `comicReader/{comicId}/{chapterId}`, optionally `?offline=true&index=<page from 1>`. */
object ComicReaderRouteSpec {
    const val ROUTE = "comicReader/{comicId}/{chapterId}?offline={offline}&index={index}"

    fun buildRoute(chapterIndex: Int, comicId: String, chapterId: String, offline: Boolean): String =
        "comicReader/${android.net.Uri.encode(comicId)}/${android.net.Uri.encode(chapterId)}?offline=$offline&index=$chapterIndex"
}

/** Shows the view model's messages in the snackbar while the reader is composed ([currentState] is the reward gate's). */
suspend fun ReaderEffectRouter(
    viewModel: ComicReaderViewModel,
    snackbarHostState: SnackbarHostState,
    coordinator: NormalReaderRewardAdCoordinator,
    activity: Activity?,
    currentState: () -> ReaderUiState,
): Unit = kotlinx.coroutines.coroutineScope {
    // The reward ad the coordinator reports shown is played over this activity.
    launch {
        androidx.compose.runtime.snapshotFlow { currentState().adSession.state }.collect {
            if (it == AdSessionState.ShowingAd && activity != null) coordinator.gateway.show(activity)
        }
    }
    viewModel.eventSource.collect { message ->
        if (activity?.isFinishing != true) snackbarHostState.showSnackbar(message)
    }
}

/** A page the bottom bar's slider asked to jump to; the page list scrolls there and clears it. */
class PageHolder {
    val target = mutableStateOf<Int?>(null)

    /** The latest jump request, with an id so a consumer clears only the request it handled. */
    val current = mutableStateOf<PageRequest?>(null)
    private var nextId = 0L

    fun request(page: Int) {
        target.value = page
        current.value = PageRequest(++nextId, page.toFloat())
    }
}

/** A jump to [page] (fractional while a slider is dragged), numbered by [id]. */
data class PageRequest(val id: Long, val page: Float)

/** Whether the display settings sheet is shown. */
class ReaderSettingsSheetSession {
    val flag = mutableStateOf(false)
    val visible: State<Boolean> get() = flag

    fun show() {
        flag.value = true
    }

    fun dismiss() {
        flag.value = false
    }
}

/** The reader hides the system bars while it is shown and gives them back when it leaves. */
@Composable
fun ReaderSystemUi() {
    val activity = LocalContext.current.findActivity()
    DisposableEffect(activity) {
        val window = activity?.window
        val controller = window?.let { WindowCompat.getInsetsController(it, it.decorView) }
        controller?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller?.hide(WindowInsetsCompat.Type.systemBars())
        onDispose { controller?.show(WindowInsetsCompat.Type.systemBars()) }
    }
}

/** Applies the reader's brightness and orientation to the window while the reader is shown. */
@Composable
fun ReaderDisplayEffect(settings: ReaderDisplaySettings) {
    val activity = LocalContext.current.findActivity()
    DisposableEffect(activity, settings) {
        val window = activity?.window
        val attributes = window?.attributes
        val previousBrightness = attributes?.screenBrightness ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        val previousOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (window != null && attributes != null) {
            attributes.screenBrightness = if (settings.followSystemBrightness) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE else settings.brightnessFraction
            window.attributes = attributes
        }
        activity?.requestedOrientation = when (settings.orientation) {
            ReaderOrientation.System -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            ReaderOrientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            ReaderOrientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        onDispose {
            window?.attributes = window?.attributes?.also { it.screenBrightness = previousBrightness }
            activity?.requestedOrientation = previousOrientation
        }
    }
}

/**
 * The chapter's pages top to bottom, then its end boundary with the chapter-end ad slot. A tap
 * shows or hides the controls (not while the settings sheet, [isReady], is up).
 */
@Composable
internal fun ScreenContent(
    uiState: ReaderUiState,
    chapterEndAdConfig: ReadConfig,
    jumpSession: PageHolder,
    isReady: Boolean,
    onToggleControls: () -> Unit,
    onVisibleImageChanged: (Int) -> Unit,
    onImageAspectRatioResolved: (String, Float) -> Unit,
    onPendingScrollConsumed: () -> Unit,
    onChapterEndBoundaryVisible: () -> Unit,
    onChapterEndAdEnvironmentReady: (ChapterSnapshot, ReadConfig, Boolean, Boolean) -> Unit,
    onChapterEndAdVisible: (ChapterSnapshot) -> Unit,
    onChapterEndAdUnavailable: (ChapterSnapshot, ChapterEndReason) -> Unit,
    onChapterEndAdClosed: (ChapterSnapshot) -> Unit,
    onChapterEndAdDisposed: (ChapterSnapshot) -> Unit,
    modifier: Modifier = Modifier,
) {
    val chapter = uiState.chapter ?: return
    // One list state per chapter, so a new chapter starts at its own saved page.
    key(chapter.id) {
        val listState = rememberLazyListState()
        LaunchedEffect(uiState.pendingScrollPage) {
            val page = uiState.pendingScrollPage ?: return@LaunchedEffect
            listState.scrollToItem(page.coerceIn(0, (chapter.pages.size - 1).coerceAtLeast(0)))
            onPendingScrollConsumed()
        }
        LaunchedEffect(jumpSession) {
            snapshotFlow { jumpSession.target.value }.filterNotNull().collect { page ->
                listState.scrollToItem(page.coerceIn(0, (chapter.pages.size - 1).coerceAtLeast(0)))
                jumpSession.target.value = null
            }
        }
        // Read through state, so the collector started once sees the latest pending scroll and callback.
        val pendingScroll = rememberUpdatedState(uiState.pendingScrollPage)
        val visibleChanged = rememberUpdatedState(onVisibleImageChanged)
        LaunchedEffect(listState) {
            snapshotFlow { listState.firstVisibleItemIndex }.distinctUntilChanged().collect { index ->
                if (index < chapter.pages.size && pendingScroll.value == null) visibleChanged.value(index)
            }
        }
        // Pinch or double tap zooms the pages around their top centre; a tap shows or hides the controls.
        val zoomSession = remember { ReaderZoomSession() }
        ReaderChapterZoom(zoomSession, listState, zoomEnabled = !isReady, onZoomStarted = {}, onControlTap = { if (!isReady) onToggleControls() },
            modifier = modifier.fillMaxSize()) {
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = zoomSession.scale
                    scaleY = zoomSession.scale
                    translationX = zoomSession.offsetX
                    transformOrigin = TransformOrigin(0.5f, 0f)
                },
        ) {
            itemsIndexed(chapter.pages, key = { index, url -> "$index:$url" }) { index, url ->
                ReaderImageItem(
                    imageUrl = url,
                    pageNumber = index + 1,
                    aspectRatio = uiState.imageAspectRatios[url],
                    onAspectRatioResolved = { _, ratio -> onImageAspectRatioResolved(url, ratio) },
                    highDpi = false,
                )
            }
            item(key = "chapter-end") {
                // Reaching the end reports the boundary; the slot shows once the boundary's snapshot is this chapter's.
                LaunchedEffect(chapter.id) { onChapterEndBoundaryVisible() }
                ReaderImageItem(
                    uiState.images.snapshot?.chapterId?.takeIf { it == chapter.id }, uiState, chapterEndAdConfig,
                    onChapterEndAdEnvironmentReady, onChapterEndAdVisible, onChapterEndAdUnavailable,
                    onChapterEndAdClosed, onChapterEndAdDisposed,
                ).Item()
            }
        }
        }
    }
}

/**
 * The chapter-end slot ([ReaderImageItem] passes it the reader's callbacks as it holds them): at the boundary
 * ([src], the chapter-end state) the slot reports its environment to [content] (snapshot, [imageState] = the
 * placement, ad SDK started, host activity present). The SDK's native ad comes from [AdRuntime] in the activity:
 * [onPageTap] is told when it shows, [onScrollEnd] when none is shown, [onLoadError] when it is closed and
 * [onImageReady] when the slot goes.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun ReaderImage(
    src: ChapterLoadState,
    imageState: ReadConfig,
    content: Function4<*, *, *, *, *>,
    onPageTap: Function1<*, *>,
    onScrollEnd: Function2<*, *, *>,
    onLoadError: Function1<*, *>,
    onImageReady: Function1<*, *>,
    modifier: Modifier?,
) {
    val pageState = src
    val config = imageState
    // The slot's callbacks, in the order the reader's screen content holds them.
    val onEnvironmentReady = content as (ChapterSnapshot, ReadConfig, Boolean, Boolean) -> Unit
    val onAdVisible = onPageTap as (ChapterSnapshot) -> Unit
    val onAdUnavailable = onScrollEnd as (ChapterSnapshot, ChapterEndReason) -> Unit
    val onAdClosed = onLoadError as (ChapterSnapshot) -> Unit
    val onAdDisposed = onImageReady as (ChapterSnapshot) -> Unit
    val activity = LocalContext.current.findActivity()
    val snapshot = pageState.snapshot ?: return ImagePlaceholder()
    Column(modifier ?: Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        DisposableEffect(snapshot) { onDispose { onAdDisposed(snapshot) } }
        when (pageState.status) {
            ChapterStatus.BoundaryReached -> LaunchedEffect(snapshot) {
                onEnvironmentReady(snapshot, config, TTAdSdk.isSdkReady(), activity != null)
            }
            // The ad stays on screen from its load until it is closed; once shown, a close button joins it.
            ChapterStatus.Loading, ChapterStatus.Visible -> {
                ChapterEndAd(activity, config, snapshot, onAdVisible, onAdUnavailable)
                if (pageState.status == ChapterStatus.Visible) TextButton(onClick = { onAdClosed(snapshot) }) { Text("关闭", color = Color.White) }
            }
            else -> Unit
        }
        ImagePlaceholder(loadingNext = pageState.status == ChapterStatus.LoadingNext)
    }
}

/** The chapter's end spacing, with the next chapter's progress while it loads ([ReaderImageItem]'s placeholder). */
@Composable
fun ImagePlaceholder(loadingNext: Boolean = false) {
    Box(Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
        if (loadingNext) CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp)
    }
}

/** Loads the chapter-end native ad through the app's ad runtime and shows its view. */
@Composable
private fun ChapterEndAd(
    activity: Activity?,
    config: ReadConfig,
    snapshot: ChapterSnapshot,
    onAdVisible: (ChapterSnapshot) -> Unit,
    onAdUnavailable: (ChapterSnapshot, ChapterEndReason) -> Unit,
) {
    val handle = androidx.compose.runtime.remember(snapshot) { mutableStateOf<NativeAdHandle?>(null) }
    LaunchedEffect(snapshot) {
        val runtime = (activity?.application as? com.sybevel.compose.SybeVelApplication)?.container?.adRuntime
        val placement = AdPlacement.ReaderChapterEnd
        val slot = AdSlotState(placement.placementId, placement.type, config.enabled, config.codeId, config.loadTimeoutMillis, config.minimumVisibleSeconds)
        val ad = if (runtime != null && activity != null) runtime.loadNativeAd(activity, slot) else null
        if (ad == null) onAdUnavailable(snapshot, ChapterEndReason.AD_UNAVAILABLE) else {
            handle.value = ad
            onAdVisible(snapshot)
        }
    }
    DisposableEffect(snapshot) { onDispose { handle.value?.destroy() } }
    handle.value?.let { ad -> androidx.compose.ui.viewinterop.AndroidView(factory = { ad.view }, modifier = Modifier.fillMaxWidth()) }
}

@Composable
fun ReaderLoadingContent() {
    CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp)
}

/** The chapter list's last item: the spinner while more chapters load, else the list-end notice under the chapters. */
@Composable
fun LazyItemScope.ReaderLoadingContent(showNotice: Boolean, chapters: List<ChapterItem>) {
    if (!showNotice) ReaderLoadingContent() else if (chapters.isNotEmpty()) ComposableEmptyLoading()
}

@Composable
fun ReaderEmptyContent() {
    Text("本章暂无图片", color = Color.White)
}

@Composable
fun ReaderLockedContent() {
    Text("付费章节", color = Color.White)
    Text("该章节当前暂不支持阅读，请选择其他章节", color = Color.White.copy(alpha = 0.72f), modifier = Modifier.padding(top = 8.dp))
}

@Composable
fun ReaderErrorContent(message: String, onRetryClick: () -> Unit) {
    Text(message, color = Color.White)
    Button(onClick = onRetryClick, modifier = Modifier.padding(top = 12.dp)) { Text("重试") }
}

/** The top bar: back, the chapter title and the page progress. */
@Composable
fun TopControlsContent(title: String, progressText: String, onBackClick: () -> Unit) {
    Surface(color = Color.Black.copy(alpha = 0.88f), contentColor = Color.White) {
        Row(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            Text(title, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(progressText, modifier = Modifier.padding(horizontal = 12.dp))
        }
    }
}

/** The bottom bar: the page slider (when [showProgress]) and previous chapter, catalogue, settings, next chapter. */
@Composable
fun ReaderControlsContent(
    currentPage: Int,
    totalPages: Int,
    onPageChange: (Int) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onCatalog: () -> Unit,
    onSettings: () -> Unit,
    showProgress: Boolean,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        if (showProgress && totalPages > 1) {
            Slider(
                value = currentPage.coerceIn(0, totalPages - 1).toFloat(),
                onValueChange = { onPageChange(it.toInt()) },
                valueRange = 0f..(totalPages - 1).toFloat(),
                steps = (totalPages - 2).coerceAtLeast(0),
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
            TextButton(onClick = onPrevious) { Text("上一章", color = Color.White) }
            TextButton(onClick = onCatalog) { Text("目录", color = Color.White) }
            TextButton(onClick = onSettings) { Text("设置", color = Color.White) }
            TextButton(onClick = onNext) { Text("下一章", color = Color.White) }
        }
    }
}

/** Width/height of a page whose image has not told its size yet. */
internal const val FALLBACK_ASPECT_RATIO = 0.7f

/** A box as wide as its constraints and as high as [aspectRatio] (width / height) makes it. */
@Composable
internal fun AspectRatioBox(aspectRatio: Float, modifier: Modifier, content: @Composable BoxScope.() -> Unit) {
    ReaderChapterPage(aspectRatio = aspectRatio, modifier = modifier, content = content)
}

/** A decode size for a zoomed page. */
data class TargetSize(val width: Int, val height: Int)

/** A page image's retries: each retry is a new request. */
class RetryState(private val scope: CoroutineScope) {
    val retryCount: MutableIntState = mutableIntStateOf(0)

    /** Whether the page has been retried at least once, so a further failure waits for the user. */
    val retrying: State<Boolean> = derivedStateOf { retryCount.intValue > 0 }

    fun retry() {
        retryCount.intValue += 1
    }

    /** The error slot's name for [retry]. */
    fun retryPage() = retry()
}

/** The page's decode size, retries and standard request under the names the error slot gives them. */
typealias ReaderImageState = TargetSize
typealias ReaderRetryState = RetryState
typealias ReaderImageRequest = coil.request.ImageRequest
