/*
 * Hosts the comic reader. The route composable gets a reader ViewModel scoped to comic, chapter
 * and offline flag, and a shared display-settings ViewModel. It collects their state flows and the
 * chapter-end ad config, then passes everything to a stateless screen. Three launched effects hand
 * the ViewModel, snackbar host and a reward-ad coordinator to routers, and two disposable effects
 * dispose the coordinator and forward lifecycle events. In a black full-size box the screen stacks
 * the body, the top and bottom controls, snackbars, the chapter drawer, the settings sheet and the
 * reward overlay, so later layers draw over earlier ones.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModelFactory
import com.sybevel.compose.ui.screens.reader.ReaderDisplaySettingsViewModel
import com.sybevel.compose.ui.screens.reader.ReaderDisplaySettingsViewModelFactory

/**
 * The default ViewModel key joins comicId, chapterId and offline, so another chapter or a change
 * of offline mode gets its own instance in the same store. For example, comic c1, chapter 7,
 * online gives comic-reader-c1-7-false. chapterIndex is not in the key and only seeds a newly
 * created instance. The ad config flow is not given to the factory; it is collected separately
 * below.
 */
@Composable
internal fun ComicReaderRoute(
    comicId: String,
    chapterId: String,
    chapterIndex: Int,
    offline: Boolean,
    repository: app.core.ComicRepository,
    settingsStore: app.core.SettingsStore,
    chapterEndAdConfigFlow: app.core.ConfigFlow,
    chapterEndAdEligibilityProvider: app.core.OfflineComicStore,
    rewardGateEligibilityProvider: app.core.AdRuntime,
    readingRewardSessionBridge: app.core.RewardSessionService,
    readingRewardAdRuntime: app.core.AdRuntime,
    onBackClick: () -> Unit,
    onNavigateVipCenter: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ComicReaderViewModel = viewModel(
        key = "comic-reader-$comicId-$chapterId-$offline",
        factory = ComicReaderViewModelFactory(
            comicId = comicId,
            chapterId = chapterId,
            initialChapterIndex = chapterIndex,
            offline = offline,
            repository = repository,
            settingsStore = settingsStore,
            chapterEndAdEligibilityProvider = chapterEndAdEligibilityProvider,
            rewardGateEligibilityProvider = rewardGateEligibilityProvider,
            readerSupport = ReaderViewModelSupport()
        )
    )
) {
    val state by viewModel.uiState.collectAsState()
    // The key is fixed, so every reader route under the same ViewModelStoreOwner shares one
    // display-settings instance, whatever comic or chapter is open.
    val displaySettingsViewModel: ReaderDisplaySettingsViewModel = viewModel(
        key = "reader-display-settings",
        factory = ReaderDisplaySettingsViewModelFactory(settingsStore)
    )
    val displaySettings by displaySettingsViewModel.settings.collectAsState()
    // Until the flow first emits, the screen and chapter-end ad callbacks work with
    // ReadConfig.DEFAULT.
    val chapterEndAdConfig by chapterEndAdConfigFlow.collectAsState(initial = app.core.ReadConfig.DEFAULT)
    val snackbarHostState = remember { SnackbarHostState() }
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    val activity = context.findActivity()
    val effectScope = rememberCoroutineScope()
    val rewardEffectKey = state.adSession.opportunityId
    // The coordinator is rebuilt whenever the ad session's requestId or opportunityId changes.
    // Each rebuild restarts the effects keyed on it and disposes the previous instance. It keeps
    // the opportunity id read at creation. It runs on the remembered scope, which is cancelled
    // when this route leaves composition. The runtime actions get the application context, or the
    // composition context when that is null.
    val normalRewardAdCoordinator = remember(state.adSession.requestId, rewardEffectKey) {
        NormalReaderRewardAdCoordinator(
            runtimeActions = app.core.RuntimeRewardActions(context.applicationContext ?: context, readingRewardAdRuntime),
            sessionActions = app.core.SessionRewardActions(readingRewardSessionBridge),
            gateway = app.core.RewardVideoHolder(context),
            scope = effectScope,
            rewardOpportunityId = state.adSession.opportunityId
        )
    }
    // The ViewModel is told about the exit before navigation runs. Remembering on both keys gives
    // the screen the same lambda across recompositions until either key changes.
    val handleBackClick = remember(viewModel, onBackClick) {
        {
            viewModel.onReaderExit()
            onBackClick()
        }
    }

    // currentState reads the delegated state each time it is called, so the router sees the latest
    // ui state rather than the value at launch. The effect restarts when the ViewModel,
    // coordinator or activity changes.
    LaunchedEffect(viewModel, normalRewardAdCoordinator, activity) {
        ReaderEffectRouter(
            viewModel = viewModel,
            snackbarHostState = snackbarHostState,
            coordinator = normalRewardAdCoordinator,
            activity = activity,
            currentState = { state }
        )
    }

    LaunchedEffect(viewModel, normalRewardAdCoordinator) {
        ReaderActionRouter(
            viewModel = viewModel,
            coordinator = normalRewardAdCoordinator
        )
    }

    // Keyed on the ad session's state, so each change of that state restarts the router with a
    // fresh snapshot of the whole ui state. Changes to other fields alone do not rerun it.
    LaunchedEffect(normalRewardAdCoordinator, state.adSession.state) {
        ChapterStartRouter(
            coordinator = normalRewardAdCoordinator,
            state = state
        )
    }

    // Because the key is the coordinator, each replaced coordinator is disposed when the remember
    // above builds a new one. The last one is disposed when the route leaves composition.
    DisposableEffect(normalRewardAdCoordinator) {
        onDispose { normalRewardAdCoordinator.dispose() }
    }

    // The observer is added inside the effect and removed in onDispose, so a change of lifecycle
    // owner or ViewModel never leaves an observer bound to the old pair. With the standard
    // lifecycle registry, a newly added observer is also sent the events up to the current state.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            viewModel.onLifecycleEvent(event)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Reader actions map to reader ViewModel methods, including chapterStartCheck for the
    // chapter-end ad environment. The display-setting callbacks go to the settings ViewModel, and
    // the VIP callback goes straight to navigation.
    ComicReaderScreen(
        uiState = state,
        displaySettings = displaySettings,
        chapterEndAdConfig = chapterEndAdConfig,
        snackbarHostState = snackbarHostState,
        onBackClick = handleBackClick,
        onRetryClick = viewModel::retry,
        onToggleControls = viewModel::toggleControls,
        onPreviousChapterClick = viewModel::goPreviousChapter,
        onNextChapterClick = viewModel::goNextChapter,
        onOpenChapterDrawer = viewModel::openChapterDrawer,
        onCloseChapterDrawer = viewModel::closeChapterDrawer,
        onChapterSortClick = viewModel::changeChapterSort,
        onChapterClick = viewModel::selectChapter,
        onVisibleImageChanged = viewModel::onVisibleImageChanged,
        onImageAspectRatioResolved = viewModel::onImageAspectRatioResolved,
        onPendingScrollConsumed = viewModel::onPendingScrollConsumed,
        onChapterEndBoundaryVisible = viewModel::onChapterEndBoundaryVisible,
        onChapterEndAdEnvironmentReady = viewModel::chapterStartCheck,
        onChapterEndAdVisible = viewModel::onChapterEndAdVisible,
        onChapterEndAdUnavailable = viewModel::onChapterEndAdUnavailable,
        onChapterEndAdClosed = viewModel::onChapterEndAdClosed,
        onChapterEndAdDisposed = viewModel::onChapterEndAdDisposed,
        onRewardWatchClick = viewModel::onRewardWatchClick,
        onRewardShowClick = viewModel::onRewardShowClick,
        onRewardRetryClick = viewModel::onRewardRetryClick,
        onRewardBackClick = viewModel::onRewardBackClick,
        onRewardVipClick = onNavigateVipCenter,
        onFollowSystemBrightnessChange = displaySettingsViewModel::setFollowSystemBrightness,
        onBrightnessChangeFinished = displaySettingsViewModel::setBrightness,
        onColorFilterChange = displaySettingsViewModel::setColorFilter,
        onOrientationChange = displaySettingsViewModel::setOrientation,
        modifier = modifier
    )
}

/**
 * Branches by precedence: loading beats an error, an error beats the page checks, and everything
 * else reaches the content.
 */
@Composable
private fun ReaderBody(
    uiState: ReaderUiState,
    chapterEndAdConfig: app.core.ReadConfig,
    jumpSession: PageHolder,
    isReady: Boolean,
    onRetryClick: () -> Unit,
    onToggleControls: () -> Unit,
    onVisibleImageChanged: (Int) -> Unit,
    onImageAspectRatioResolved: (String, Float) -> Unit,
    onPendingScrollConsumed: () -> Unit,
    onChapterEndBoundaryVisible: () -> Unit,
    onChapterEndAdEnvironmentReady: (ReaderChapterEndAdSnapshot, ReadConfig, Boolean, Boolean) -> Unit,
    onChapterEndAdVisible: (ReaderChapterEndAdSnapshot) -> Unit,
    onChapterEndAdUnavailable: (ReaderChapterEndAdSnapshot, ReaderChapterEndAdReleaseReason) -> Unit,
    onChapterEndAdClosed: (ReaderChapterEndAdSnapshot) -> Unit,
    onChapterEndAdDisposed: (ReaderChapterEndAdSnapshot) -> Unit,
    modifier: Modifier = Modifier
) {
    when {
        uiState.isLoading -> ReaderLoadingState(modifier)
        uiState.errorMessage != null -> ReaderErrorState(uiState.errorMessage, onRetryClick, modifier)
        // A loaded chapter with no pages shows as locked when its start or end page is above 1,
        // and as empty otherwise. For example, startPage 1 and endPage 1 give the empty state,
        // while endPage 12 gives the locked state. A null chapter with no loading or error falls
        // through to the content branch.
        !uiState.isLoading && uiState.errorMessage == null && uiState.chapter != null && uiState.pageCount() == 0 -> {
            val chapter = uiState.chapter
            if (chapter.startPage > 1 || chapter.endPage > 1) {
                ReaderLockedState(modifier)
            } else {
                ReaderEmptyState(modifier)
            }
        }
        else -> ScreenContent(
            uiState = uiState,
            chapterEndAdConfig = chapterEndAdConfig,
            jumpSession = jumpSession,
            isReady = isReady,
            onToggleControls = onToggleControls,
            onVisibleImageChanged = onVisibleImageChanged,
            onImageAspectRatioResolved = onImageAspectRatioResolved,
            onPendingScrollConsumed = onPendingScrollConsumed,
            onChapterEndBoundaryVisible = onChapterEndBoundaryVisible,
            onChapterEndAdEnvironmentReady = onChapterEndAdEnvironmentReady,
            onChapterEndAdVisible = onChapterEndAdVisible,
            onChapterEndAdUnavailable = onChapterEndAdUnavailable,
            onChapterEndAdClosed = onChapterEndAdClosed,
            onChapterEndAdDisposed = onChapterEndAdDisposed,
            modifier = modifier
        )
    }
}

/**
 * Keeps only two pieces of its own state, the jump-to-page holder and the settings-sheet session.
 * Both are remembered, so they survive recomposition but are recreated after the screen leaves
 * composition.
 */
@Composable
fun ComicReaderScreen(
    uiState: ReaderUiState,
    displaySettings: ReaderDisplaySettings,
    chapterEndAdConfig: app.core.ReadConfig,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit,
    onToggleControls: () -> Unit,
    onPreviousChapterClick: () -> Unit,
    onNextChapterClick: () -> Unit,
    onOpenChapterDrawer: () -> Unit,
    onCloseChapterDrawer: () -> Unit,
    onChapterSortClick: (ChapterSort) -> Unit,
    onChapterClick: (ComicChapter) -> Unit,
    onVisibleImageChanged: (Int) -> Unit,
    onImageAspectRatioResolved: (String, Float) -> Unit,
    onPendingScrollConsumed: () -> Unit,
    onChapterEndBoundaryVisible: () -> Unit,
    onChapterEndAdEnvironmentReady: (ReaderChapterEndAdSnapshot, ReadConfig, Boolean, Boolean) -> Unit,
    onChapterEndAdVisible: (ReaderChapterEndAdSnapshot) -> Unit,
    onChapterEndAdUnavailable: (ReaderChapterEndAdSnapshot, ReaderChapterEndAdReleaseReason) -> Unit,
    onChapterEndAdClosed: (ReaderChapterEndAdSnapshot) -> Unit,
    onChapterEndAdDisposed: (ReaderChapterEndAdSnapshot) -> Unit,
    onRewardWatchClick: () -> Unit,
    onRewardShowClick: () -> Unit,
    onRewardRetryClick: () -> Unit,
    onRewardBackClick: () -> Unit,
    onRewardVipClick: () -> Unit,
    onFollowSystemBrightnessChange: (Boolean) -> Unit,
    onBrightnessChangeFinished: (Float) -> Unit,
    onColorFilterChange: (ReaderColorFilterMode) -> Unit,
    onOrientationChange: (ReaderOrientationMode) -> Unit,
    modifier: Modifier = Modifier
) {
    ReaderSystemUi()
    ReaderDisplayEffect(displaySettings)
    val jumpSession = remember { PageHolder() }
    val sheetSession = remember { ReaderSettingsSheetSession() }
    // Joins the non-blank name and subtitle with a middle dot, or uses whichever one is non-blank.
    // It falls back to the fixed default title when both are blank or no chapter is loaded. For
    // example, name Ch 3 and subtitle Rain give Ch 3 · Rain, and a blank name gives Rain.
    val titleText = uiState.chapter?.let { chapter ->
        val subtitle = chapter.subtitle.takeIf { it.isNotBlank() }
            .orEmpty()
        buildString {
            append(chapter.name.takeIf { it.isNotBlank() }.orEmpty())
            if (subtitle.isNotBlank()) {
                // isNotBlank here checks the builder, so the separator is added only after a
                // non-blank name.
                if (isNotBlank()) append(" · ")
                append(subtitle)
            }
        }.ifBlank { "漫画阅读" }
    } ?: "漫画阅读"

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // The colour-filter modifier goes only to the body, so the controls, drawer, sheet and
        // overlay drawn later keep their own colours. The caller's modifier stays on the outer
        // box.
        ReaderBody(
            uiState = uiState,
            chapterEndAdConfig = chapterEndAdConfig,
            jumpSession = jumpSession,
            isReady = sheetSession.visible.value,
            onRetryClick = onRetryClick,
            onToggleControls = onToggleControls,
            onVisibleImageChanged = onVisibleImageChanged,
            onImageAspectRatioResolved = onImageAspectRatioResolved,
            onPendingScrollConsumed = onPendingScrollConsumed,
            onChapterEndBoundaryVisible = onChapterEndBoundaryVisible,
            onChapterEndAdEnvironmentReady = onChapterEndAdEnvironmentReady,
            onChapterEndAdVisible = onChapterEndAdVisible,
            onChapterEndAdUnavailable = onChapterEndAdUnavailable,
            onChapterEndAdClosed = onChapterEndAdClosed,
            onChapterEndAdDisposed = onChapterEndAdDisposed,
            modifier = when (displaySettings.colorFilter) {
                // An empty Modifier adds no drawing step, so with no filter the body draws
                // unchanged.
                ColorFilterSetting.None -> Modifier
                // The content is drawn first and then a rectangle of the fixed tint in Multiply
                // mode, which never brightens a channel, so the page shifts toward the tint.
                ColorFilterSetting.Warm -> Modifier.drawWithCache {
                    onDrawWithContent {
                        drawContent()
                        drawRect(
                            color = Color(0x55704214),
                            blendMode = BlendMode.Multiply
                        )
                    }
                }
                ColorFilterSetting.Grayscale -> Modifier.drawWithCache {
                    onDrawWithContent {
                        drawContent()
                        // Each colour channel becomes the weighted sum of red, green and blue (its
                        // luminance), while alpha is kept. For example, pure red becomes grey 54.
                        val matrix = ColorMatrix(
                            floatArrayOf(
                                0.2126f, 0.7152f, 0.0722f, 0f, 0f,
                                0.2126f, 0.7152f, 0.0722f, 0f, 0f,
                                0.2126f, 0.7152f, 0.0722f, 0f, 0f,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                        // The grey rectangle is drawn after the content with a Saturation blend: each
                        // pixel keeps its luminosity and takes the rectangle's saturation, none, so the
                        // content shows in grey.
                        drawRect(
                            color = Color.White,
                            blendMode = BlendMode.Saturation,
                            colorFilter = ColorFilter.colorMatrix(matrix)
                        )
                    }
                }
            }
        )

        // Progress is one-based and clamped to the page count, so a currentPage past the end shows
        // the last page. For example, currentPage 4 of 10 shows 5/10, and currentPage 10 of 10
        // also shows 10/10. With no pages it reads 0/0.
        ReaderTopControls(
            visible = uiState.isBookmarked,
            title = titleText,
            progressText = if (uiState.pageCount() > 0) "${minOf(uiState.currentPage + 1, uiState.pageCount())}/${uiState.pageCount()}" else "0/0",
            onBackClick = onBackClick,
            modifier = Modifier.align(Alignment.TopCenter)
        )

        // These controls also hide while an error is shown. The progress display needs a page
        // label that, once trimmed, is non-empty and not 0, and a null label counts as empty. A
        // page jump goes to the same PageHolder the body receives, and the settings button opens
        // the sheet through the shared session.
        ReaderBottomControls(
            visible = uiState.isBookmarked && uiState.errorMessage == null,
            currentPage = uiState.currentPage,
            totalPages = uiState.pageCount(),
            onPreviousClick = onPreviousChapterClick,
            onChapterListClick = onOpenChapterDrawer,
            onSettingsClick = { sheetSession.show() },
            onNextClick = onNextChapterClick,
            onJumpToPage = { jumpSession.request(it) },
            modifier = Modifier.align(Alignment.BottomCenter),
            showProgress = uiState.pageLabel()?.trim().orEmpty().let { it.isNotEmpty() && it != "0" }
        )

        // Aligned to BottomCenter like the bottom controls but raised 82dp from the edge. Because
        // it is composed after them, snackbars draw over them where they overlap.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 82.dp)
        )

        // Descending is true only for ChapterFilter.LATEST. With no chapter loaded, the current
        // chapter id falls back to an empty string. The drawer gets no book title.
        ChapterDrawer(
            visible = uiState.drawerOpen,
            chapters = uiState.chapters,
            currentChapterId = uiState.chapter?.id.orEmpty(),
            chapterSort = uiState.sort,
            descending = uiState.sort == ChapterFilter.LATEST,
            bookTitle = null,
            isLoading = uiState.isChapterLoading,
            errorMessage = uiState.chapterErrorMessage,
            onDismissRequest = onCloseChapterDrawer,
            onSortClick = onChapterSortClick,
            onChapterClick = onChapterClick
        )

        // The sheet's visible flag is the same value the body receives as isReady, so opening or
        // dismissing the sheet also recomposes the body with the new flag.
        ReaderDisplaySettingsSheet(
            visible = sheetSession.visible.value,
            settings = displaySettings,
            onDismissRequest = sheetSession::dismiss,
            onFollowSystemBrightnessChange = onFollowSystemBrightnessChange,
            onBrightnessChangeFinished = onBrightnessChangeFinished,
            onColorFilterChange = onColorFilterChange,
            onOrientationChange = onOrientationChange
        )

        // Composed last, the reward overlay draws over every other layer. Its back action is the
        // same onBackClick as the top bar, which from the route is the wrapper that calls
        // onReaderExit first. The reading-page action goes to the reward back handler instead.
        ReaderRewardOverlay(
            reward = uiState.adSession,
            onWatchClick = onRewardWatchClick,
            onShowClick = onRewardShowClick,
            onRetryClick = onRewardRetryClick,
            onVipClick = onRewardVipClick,
            onBackClick = onBackClick,
            onReadingPageClick = onRewardBackClick
        )
    }
}
