/*
 * Detaches a SwitchingLifecycleObserver from the owner's lifecycle when Compose disposes the
 * effect that returned this result.
 */
package com.sybevel.compose.ui.screens.mine

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import app.core.SwitchingLifecycleObserver

class MineRouteDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: SwitchingLifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
