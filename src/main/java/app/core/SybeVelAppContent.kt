/*
 * Builds the app's root UI by picking a top-level screen from the startup navigation state held in
 * AppInitViewModel. It gets three view models from the container and collects their state flows,
 * plus the token store's session flow. Effects tie these together: the init view model is started,
 * its messages go to the shared snackbar host, navigation reruns when nav state or session
 * changes, and the notice check reruns on each nav state change. In MAIN, the scaffold with its
 * bottom bar and nav host sits in a Box under the update dialog, the notice dialog, input-blocking
 * covers and the splash ad host, all driven by one shared splash presentation state.
 */
package app.core

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.sybevel.compose.ui.AppInitViewModel
import com.sybevel.compose.ui.AppInitViewModelFactory
import com.sybevel.compose.ui.BottomNavBadgeViewModel
import com.sybevel.compose.ui.BottomNavBadgeViewModelFactory
import com.sybevel.compose.ui.ads.shelf.rememberShelfFullscreenNavigationHandler
import app.core.BusinessSplashAdHost
import com.sybevel.compose.ui.screens.notice.StartupNoticeViewModel
import com.sybevel.compose.ui.screens.notice.StartupNoticeViewModelFactory

/**
 * Application composable.
 *
 * Watches appState via AppInitViewModel.uiState, reacts to navState changes, and
 * drives navigation via navController.
 */
@Composable
fun SybeVelAppContent(appContainer: AppContainer) {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    val currentRoute = currentDestination?.route
    // True only when the current route equals one of the AppRoute screen routes; it gates the
    // bottom bar, so any other route, or a null route before the graph has a destination, hides
    // the bar.
    val isAppDestination = AppRoute.entries.any { it.screen.route == currentRoute }

    val initViewModel: AppInitViewModel = viewModel(
        factory = AppInitViewModelFactory(appContainer.appInitRepository),
    )
    val appState by initViewModel.uiState.collectAsState()

    val noticeViewModel: StartupNoticeViewModel = viewModel(
        factory = StartupNoticeViewModelFactory(appContainer.startupNoticeRepository),
    )
    val noticeState by noticeViewModel.uiState.collectAsState()
    // Remembered here and also passed to BusinessSplashAdHost below, so the overlay layers in this
    // function read the same isVisible() and adShowing values the host works with.
    val splashPresentationState = remember { SplashPresentationState() }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val badgeViewModel: BottomNavBadgeViewModel = viewModel(
        factory = BottomNavBadgeViewModelFactory(
            appContainer.communityRepository,
            appContainer.userTokenStore,
        ),
    )
    val badgeCount by badgeViewModel.badgeCount.collectAsState()
    // With initial = null, the navigation effect first runs with a null session before the token
    // store emits its first value.
    val userSessionState by appContainer.userTokenStore.sessionState.collectAsState(initial = null)

    // Refreshes the badge on every resume, so coming back from the background re-fetches the
    // count.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        badgeViewModel.refresh()
    }
    // Keyed on the route, so every destination change, including to a null route, is reported to
    // the badge view model.
    LaunchedEffect(currentRoute) {
        badgeViewModel.onRouteChanged(currentRoute)
    }

    // Navigate based on appState.navState and the current user session.
    LaunchedEffect(appState.navState, userSessionState) {
        // Keying on both values means a login or logout alone re-runs navigation even when
        // navState is unchanged; a running call is cancelled when either key changes.
        navigateByState(appContainer, navController, snackbarHostState, userSessionState, appState)
    }
    // Both keys stay the same across recompositions, so start runs once for this container and
    // view model pair rather than on every recomposition.
    LaunchedEffect(appContainer, initViewModel) {
        initViewModel.start(appContainer)
    }
    LaunchedEffect(initViewModel) {
        // showSnackbar suspends until the snackbar is gone, so queued messages appear one at a
        // time in emission order.
        initViewModel.messages.collect { snackbarHostState.showSnackbar(it) }
    }

    // Trigger the notice check whenever navState changes.
    LaunchedEffect(appState.navState) {
        noticeViewModel.checkNotice(appState)
    }

    // Remembered on context and scope so the lambda keeps its identity between recompositions;
    // both link openers report through the same snackbar host.
    val openUpdate: (UpdatePrompt) -> Unit = remember(context, scope) {
        { prompt -> openExternalLink(context, scope, snackbarHostState, prompt.downloadUrl) }
    }
    val openErrorLink: (StartupError) -> Unit = remember(context, scope) {
        { error -> openExternalLink(context, scope, snackbarHostState, error.actionUrl) }
    }

    when (appState.navState) {
        NavKind.LOADING -> LoadingScreen()

        NavKind.MAIN -> {
            // A prompt marked dismissed counts as absent, which removes the update dialog and
            // stops it from blocking the notice and the ad host.
            val activeUpdatePrompt = appState.updatePrompt?.takeIf { !it.dismissed }
            val splashVisible = splashPresentationState.isVisible()
            // The startup notice only blocks once the splash is gone.
            val startupNoticeBlocking = !splashVisible && (noticeState.notice != null || noticeState.isChecking)
            // Example: splash hidden, no ad, no prompt, notice null but isChecking true gives
            // startupNoticeBlocking true, so this is true and isHomeIdle is false even on the home
            // route.
            val startupOverlayVisible = splashPresentationState.isVisible() ||
                splashPresentationState.adShowing.value ||
                activeUpdatePrompt != null ||
                startupNoticeBlocking
            val navigateToTab: (AppRoute) -> Unit = remember(navController) {
                { tab -> navController.navigate(tab.screen.route) }
            }
            // Needs the literal "home" route and no startup overlay of any kind.
            val isHomeIdle = currentRoute == "home" && !startupOverlayVisible
            val onNavigateShelf: () -> Unit = remember(navigateToTab) {
                { navigateToTab(AppRoute.SHELF) }
            }
            // Shelf tab clicks go through this handler, which receives the idle and overlay flags
            // along with the plain tab navigation as onNavigateShelf.
            val onShelfTabClick = rememberShelfFullscreenNavigationHandler(
                appContainer = appContainer,
                isHomeIdle = isHomeIdle,
                startupOverlayVisible = startupOverlayVisible,
                onNavigateShelf = onNavigateShelf,
            )

            // Box children are drawn in order, each on top of the last: scaffold, dialogs, covers,
            // then the ad host.
            Box(modifier = Modifier.fillMaxSize()) {
                Scaffold(
                    bottomBar = {
                        if (isAppDestination) {
                            SybeVelBottomBar(
                                currentDestination = currentDestination,
                                badgeCount = badgeCount,
                                onShelfClick = onShelfTabClick,
                                onTabClick = navigateToTab,
                            )
                        }
                    },
                    snackbarHost = { SnackbarHost(snackbarHostState) },
                ) { padding ->
                    SybeVelNavHost(appContainer, navController, padding)
                }
                // Dialogs wait until both the splash and its ad are gone.
                if (!splashPresentationState.isVisible() && !splashPresentationState.adShowing.value) {
                    activeUpdatePrompt?.let { prompt ->
                        UpdatePromptDialog(
                            prompt = prompt,
                            onDismiss = initViewModel::dismissUpdatePrompt,
                            onUpdate = { openUpdate(prompt) },
                        )
                    }
                    // Run only when no update dialog occupies the full-screen slot.
                    if (activeUpdatePrompt == null) {
                        StartupNoticeDialog(
                            state = noticeState,
                            onDismiss = noticeViewModel::dismiss,
                        )
                    }
                }
                // Cover the content while the startup notice is being checked.
                if (!splashPresentationState.isVisible() && !splashPresentationState.adShowing.value &&
                    activeUpdatePrompt == null && noticeState.isChecking
                ) {
                    // The empty tap detector consumes taps, so the content underneath cannot be
                    // clicked while the notice check is running.
                    Surface(
                        modifier = Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures { } },
                        color = MaterialTheme.colorScheme.background,
                    ) {}
                }

                // Black cover only while the splash is visible and its ad is not yet showing; once
                // adShowing is true this cover is dropped.
                if (splashPresentationState.isVisible() && !splashPresentationState.adShowing.value) {
                    Surface(
                        modifier = Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures { } },
                        color = Color.Black,
                    ) {}
                }

                // The last argument is true when an update prompt is active or the startup notice
                // is blocking, the same conditions that feed startupOverlayVisible apart from the
                // splash itself.
                BusinessSplashAdHost(
                    appContainer,
                    appState.appConfig.adConfig,
                    splashPresentationState,
                    appState.startedAt,
                    activeUpdatePrompt != null || startupNoticeBlocking,
                )
            }
        }

        NavKind.UPDATE_REQUIRED -> {
            val prompt = appState.updatePrompt
            // UPDATE_REQUIRED without a prompt falls back to the loading screen instead of a
            // forced-update screen with nothing to show.
            if (prompt != null) {
                ForceUpdateScreen(
                    prompt,
                    appState.isRefreshing,
                    snackbarHostState,
                    { openUpdate(prompt) },
                    initViewModel::refreshAtStartup,
                )
            } else {
                LoadingScreen()
            }
        }

        NavKind.ERROR -> {
            // Show the error screen; retry triggers a full refresh via
            // initViewModel.refreshAtStartup().
            val errorState = appState.errorState
            // Likewise, ERROR without an error state shows the loading screen.
            if (errorState != null) {
                ErrorState(
                    errorState,
                    appState.isRefreshing,
                    { openErrorLink(errorState) },
                    initViewModel::refreshAtStartup,
                )
            } else {
                LoadingScreen()
            }
        }
    }
}
