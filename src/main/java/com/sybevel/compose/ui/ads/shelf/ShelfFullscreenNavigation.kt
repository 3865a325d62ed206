/*
 * Builds the shelf tab's click handler. It always navigates to the shelf and afterwards may launch
 * the shelf full-screen ad on the hosting Activity.
 */
package com.sybevel.compose.ui.ads.shelf

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import app.core.AppContainer
import kotlinx.coroutines.launch

/**
 * The shelf tab's click: it opens the shelf and, when it came from the idle home tab (no start-up
 * overlay), asks for the shelf full-screen ad.
 */
@Composable
fun rememberShelfFullscreenNavigationHandler(
    appContainer: AppContainer,
    isHomeIdle: Boolean,
    startupOverlayVisible: Boolean,
    onNavigateShelf: () -> Unit,
): () -> Unit {
    val navigate = rememberUpdatedState(onNavigateShelf)
    // Computed on every recomposition, so the remembered handler sees the current home and overlay
    // flags through this State.
    val eligible = rememberUpdatedState(isHomeIdle && !startupOverlayVisible)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so the same lambda lives for the whole composition. It reads the
    // latest callback and eligibility through the two State holders.
    return remember {
        {
            // Captured before navigating, so the check reflects where the click came from.
            val fromIdleHome = eligible.value
            navigate.value()
            val activity = context.activity()
            // The ad runs in the composition's scope and is cancelled if the handler's composition
            // leaves. With no Activity in the context chain no ad is asked for.
            if (fromIdleHome && activity != null) scope.launch { appContainer.shelfFullscreenAds.tryShow(activity) }
        }
    }
}

/**
 * Unwraps ContextWrapper layers until an Activity is found, returning null if the chain has none.
 */
private tailrec fun Context.activity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.activity()
    else -> null
}
