package com.sybevel.compose.ui.ads.shelf

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import app.core.AppContainer

/** The shelf tab's click: it opens the shelf. */
@Composable
fun rememberShelfFullscreenNavigationHandler(
    appContainer: AppContainer,
    isHomeIdle: Boolean,
    startupOverlayVisible: Boolean,
    onNavigateShelf: () -> Unit,
): () -> Unit {
    val navigate = rememberUpdatedState(onNavigateShelf)
    return remember { { navigate.value() } }
}
