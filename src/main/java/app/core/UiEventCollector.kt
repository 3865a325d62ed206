/*
 * Receives UI events from a flow and turns each one into a callback, a snackbar or a reward-ad
 * call. The constructor that is used picks the mode. Modes 0 and 1 handle navigation events
 * through the click callbacks, and the download constructor fixes mode 2 and handles
 * download-selection events. Since showSnackbar suspends until the snackbar is dismissed, emit
 * waits too, and the flow delivers no further event until then.
 */
package app.core

import android.app.Activity
import androidx.compose.material3.SnackbarHostState
import com.sybevel.compose.ui.screens.download.DownloadSelectViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class UiEventCollector : FlowCollector<Any?> {
    /**
     * 0 and 1 select navigation handling, and any other value selects download handling.
     */
    private var mode: Int
    private var onCommentClick: (String) -> Unit
    private var onUserClick: (String) -> Unit
    private var onPostClick: (String) -> Unit
    private var onPostNavigate: (String) -> Unit
    private var onComicBack: () -> Unit
    private var snackbarHostState: SnackbarHostState
    /**
     * Null unless the download constructor receives one. ShowRewardAd needs it to show the ad.
     */
    private var activity: Activity? = null
    private var downloadViewModel: DownloadSelectViewModel? = null
    private var downloadHost: DownloadSelectHost? = null
    private var onOutsideClick: () -> Unit
    private var onShowDialog: () -> Unit

    /**
     * Delegates to the navigation constructor with no-op navigation callbacks and mode 2. It then
     * replaces the no-op outside and dialog callbacks that constructor installed with the real
     * ones.
     */
    constructor(onOutsideClick: () -> Unit, onShowDialog: () -> Unit, downloadHost: DownloadSelectHost, activity: Activity?, downloadViewModel: DownloadSelectViewModel, snackbarHostState: SnackbarHostState) : this(onCommentClick = {}, onUserClick = {}, onPostClick = {}, onPostNavigate = {}, onComicBack = {}, snackbarHostState = snackbarHostState, mode = 2) {
        this.onOutsideClick = onOutsideClick
        this.onShowDialog = onShowDialog
        this.downloadHost = downloadHost
        this.activity = activity
        this.downloadViewModel = downloadViewModel
        this.snackbarHostState = snackbarHostState
    }

    constructor(onCommentClick: (String) -> Unit, onUserClick: (String) -> Unit, onPostClick: (String) -> Unit, onPostNavigate: (String) -> Unit, onComicBack: () -> Unit, snackbarHostState: SnackbarHostState, mode: Int) {
        // No-ops keep these fields initialized in navigation mode, which never calls them.
        this.onOutsideClick = { }
        this.onShowDialog = { }
        this.mode = mode
        this.onCommentClick = onCommentClick
        this.onUserClick = onUserClick
        this.onPostClick = onPostClick
        this.onPostNavigate = onPostNavigate
        this.onComicBack = onComicBack
        this.snackbarHostState = snackbarHostState
    }

    override suspend fun emit(value: Any?) {
        when (mode) {
            0, 1 -> {
                // The cast throws if a mode 0 or 1 collector receives anything but a
                // NavigationEvent, null included.
                when (val event = value as NavigationEvent) {
                    is CommentClick -> onCommentClick(event.value)
                    is UserClick -> onUserClick(event.value)
                    is PostClick -> onPostClick(event.value)
                    is PostNavigate -> onPostNavigate(event.value)
                    ComicBack -> onComicBack()
                    is ShowMessage -> snackbarHostState.showSnackbar(event.value)
                }
            }

            else -> when (val event = value as DownloadSelectEvent) {
                OutsideClick -> onOutsideClick()
                ShowDialogClick -> onShowDialog()
                is PrepareRewardAd -> (downloadHost as DownloadRewardAdCoordinator).prepareRewardAd(event.value)
                is RecoverRewardAd -> (downloadHost as DownloadRewardAdCoordinator).recoverRewardAd(event.value)
                // Showing an ad needs an Activity. Without one, the view model gets an
                // AD_HOST_MISSING error instead and no ad is shown.
                ShowRewardAd -> {
                    val currentActivity = activity
                    if (currentActivity != null) {
                        (downloadHost as DownloadRewardAdCoordinator).showRewardAd(currentActivity)
                    } else {
                        downloadViewModel?.reportAdError(AdError(code = "AD_HOST_MISSING"))
                    }
                }

                is ShowDownloadMessage -> snackbarHostState.showSnackbar(event.value)
            }
        }
    }
}
