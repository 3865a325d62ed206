package app.core

import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

/** A placement's slot config for composables, from the [AdRuntime]. */
object AdSlotFactory {
    /** The current slot of [placement]. */
    @Composable
    fun create(runtime: AdRuntime, placement: AdPlacement): AdSlotState = rememberAdConfig(runtime, placement)

    /** The current slot of [placement], its flow remembered per runtime and placement. */
    @Composable
    fun rememberAdConfig(runtime: AdRuntime, placement: AdPlacement): AdSlotState {
        val flow = remember(runtime, placement) { runtime.slotFlow(placement) }
        return flow.collectAsState(AdSlotState.Disabled).value
    }
}

/**
 * One native ad in a feed: claims the slot's round through [onRoundClaim] (keyed by [slotId] and
 * [feedPosition]), loads the ad once granted and shows its view; nothing while there is none.
 */
@Composable
fun FeedAdHost(
    slot: AdSlotState,
    runtime: AdRuntime,
    slotId: String,
    feedPosition: Int,
    onRoundClaim: (String, Int) -> AdSlotRoundClaim,
    modifier: Modifier = Modifier,
) {
    if (!slot.isValid()) return
    val context = LocalContext.current
    var ad by remember(slotId, slot) { mutableStateOf<NativeAdHandle?>(null) }
    LaunchedEffect(slotId, slot) {
        if (onRoundClaim("$slotId@$feedPosition", 1) == AdSlotRoundClaim.Granted) ad = runtime.loadNativeAd(context, slot)
    }
    DisposableEffect(slotId, slot) { onDispose { ad?.destroy() } }
    val loaded = ad ?: return
    AndroidView(factory = { (loaded.view.parent as? ViewGroup)?.removeView(loaded.view); loaded.view }, modifier = modifier.fillMaxWidth())
}
