package app.core

import android.app.Activity
import androidx.datastore.preferences.core.stringPreferencesKey
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

enum class AdStatus { Idle, Loading, Showing, Closed, Failed }

/**
 * The full-screen ad on opening the shelf tab: shown at most once per `interval_seconds` of the
 * shelf_fullscreen placement (the last show is stored, so it holds across restarts), never to VIP users.
 */
class ShelfFullscreenAds(
    private val runtime: AdRuntime,
    private val settings: SettingsStore,
    private val nowMillis: () -> Long = System::currentTimeMillis,
) {
    private val _state = MutableStateFlow(GroMoreFullscreenAdState(AdStatus.Idle, 0, 0, hasShown = false, videoCompleted = false, videoSkipped = false))
    val state: StateFlow<GroMoreFullscreenAdState> = _state

    /** Whether a show now keeps to the placement's interval since the last stored show. */
    suspend fun allowedNow(slot: AdSlotState): Boolean {
        val last = settings.stringFlow(lastShownKey, "").first().toLongOrNull() ?: return true
        val now = nowMillis()
        return now < last || now - last >= slot.intervalSeconds * 1000L
    }

    /** Loads and shows the ad over [activity] when the slot is on, no ad is in progress and the interval allows. */
    suspend fun tryShow(activity: Activity): Boolean {
        val status = _state.value.status
        if (status == AdStatus.Loading || status == AdStatus.Showing) return false
        val slot = runtime.awaitSlot(AdPlacement.ShelfFullscreen)
        if (!slot.isValid() || !allowedNow(slot)) return false
        _state.update { it.copy(status = AdStatus.Loading, loadCount = it.loadCount + 1) }
        val ad = runtime.loadFullscreenAd(activity, slot)
        if (ad == null || activity.isFinishing) {
            _state.update { it.copy(status = AdStatus.Failed) }
            return false
        }
        settings.write(lastShownKey, nowMillis().toString())
        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() = _state.update { it.copy(status = AdStatus.Showing, showCount = it.showCount + 1, hasShown = true) }
            override fun onAdVideoBarClick() = Unit
            override fun onAdClose() = _state.update { it.copy(status = AdStatus.Closed) }
            override fun onVideoComplete() = _state.update { it.copy(videoCompleted = true) }
            override fun onSkippedVideo() = _state.update { it.copy(videoSkipped = true) }
        })
        // The ad adds its view to the activity: on the main thread, whichever thread the load or the settings resumed on.
        withContext(Dispatchers.Main.immediate) { ad.showFullScreenVideoAd(activity) }
        return true
    }

    private companion object {
        val lastShownKey = stringPreferencesKey("shelf_fullscreen_last_shown_at")
    }
}
