/*
 * Packs two suspend jobs behind one callable, with the private variant fixed by whichever public
 * constructor is used. Variant 0 works in order: with no stored token it settles on guest access
 * and stops; otherwise it sets a loading or refreshing state, fetches the user, then either starts
 * the download or records the reward status. Every state change is a compare-and-set retry loop on
 * uiState, so an update made meanwhile by another writer is reapplied to the latest value rather
 * than overwritten.
 */
package app.core

import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.coroutines.cancellation.CancellationException
import com.sybevel.compose.ui.screens.download.DownloadSelectViewModel

// Variant 0 resolves the download access of the view model; variant 1 tracks pointer input.
class DownloadSelectTask private constructor(
    val variant: Int,
    val target: Any,
    val flag: Boolean,
) : suspend (Any) -> Unit {

    /**
     * target holds the view model and flag holds the refresh choice.
     */
    constructor(model: DownloadSelectViewModel, refresh: Boolean) : this(0, model, refresh)

    /**
     * target holds the pointer state and flag decides whether tracking runs.
     */
    constructor(enabled: Boolean, state: PointerState) : this(1, state, enabled)

    override suspend fun invoke(receiver: Any) {
        when (variant) {
            0 -> {
                val model = target as DownloadSelectViewModel
                val uiState = model.uiState
                if (model.tokenStore.readToken().isBlank()) {
                    // A blank token ends the job before any network call.
                    do {
                        val current = uiState.value
                    } while (!uiState.compareAndSet(current,
                            SelectUiState.copyOf(current, false, true, GuestAccess, null, null,
                                emptySet(), false, null, null, 0L, 0, 3969)))
                    return
                }
                // A refresh keeps the chapters already shown instead of showing the loading state.
                do {
                    val current = uiState.value
                } while (!uiState.compareAndSet(current,
                        if (flag && current.chapters != null)
                            SelectUiState.copyOf(current, false, false, null, null, null, null,
                                false, null, null, 0L, 0, 4075)
                        else
                            SelectUiState.copyOf(current, true, false, null, null, null,
                                emptySet(), false, null, null, 0L, 0, 3969)))
                try {
                    val userInfo = model.userRepository.fetchUserInfo()
                    // Logged-in VIP users get unlimited access, other logged-in users get rewarded
                    // access, and a missing or logged-out user gets guest access.
                    val access: DownloadAccess = if (userInfo != null && userInfo.isLoggedIn()) {
                        if (userInfo.isVip()) UnlimitedAccess else RewardedAccess()
                    } else {
                        GuestAccess
                    }
                    // Unlimited access skips the reward check and starts with no config.
                    if (access is UnlimitedAccess) {
                        DownloadSelectViewModel.startDownload(model, flag, null)
                        return
                    }
                    // A book id that is not numeric is checked as 0.
                    val event = model.rewardCoordinator.checkStatus(model.bookId.toLongOrNull() ?: 0L)
                    // Only an Enabled event with a granted config lets the download start; a
                    // Disabled event, for example, stores a null config here.
                    if (event !is Enabled || !event.config.granted) {
                        do {
                            val current = uiState.value
                        } while (!uiState.compareAndSet(current,
                                SelectUiState.copyOf(current, false, access is GuestAccess, access, null, null,
                                    emptySet(), false, (event as? Enabled)?.config, toRewardStatus(event),
                                    0L, 0, 3201)))
                        val config = (event as? Enabled)?.config
                        // The reward prompt appears only when the config state equals 1 and
                        // nothing is granted yet.
                        if (config != null && config.state == 1 && !config.granted) {
                            DownloadSelectViewModel.showRewardPrompt(model, config)
                        }
                        return
                    }
                    DownloadSelectViewModel.startDownload(model, flag, event.config)
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of showing an error.
                    if (e is CancellationException) throw e
                    // Code -1 means the session is no longer valid.
                    if (e is ApiException && e.code == -1 || e is RequestException && e.code == -1) {
                        do {
                            val current = uiState.value
                        } while (!uiState.compareAndSet(current,
                                SelectUiState.copyOf(current, false, true, GuestAccess, null, null,
                                    emptySet(), false, null, null, 0L, 0, 3969)))
                        model.events.emit(LoginRequiredEvent)
                        return
                    }
                    // Any other failure stores the text built by errorMessage and clears the guest
                    // flag and access.
                    do {
                        val current = uiState.value
                    } while (!uiState.compareAndSet(current,
                            SelectUiState.copyOf(current, false, false, null,
                                DownloadSelectViewModel.errorMessage(model, e), null, null, false, null, null,
                                0L, 0, 4077)))
                }
            }
            else -> {
                val scope = receiver as PointerInputScope
                // When disabled, the job returns at once and installs no tracking.
                if (!flag) {
                    return
                }
                scope.awaitPointerEventScope(PointerStateTracker(target as PointerState, null))
            }
        }
    }
}
