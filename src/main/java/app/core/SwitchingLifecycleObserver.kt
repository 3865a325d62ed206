/*
 * Forwards each lifecycle event to one of eight handlers picked by kind, casting target to the
 * type that handler expects. Three kinds hand the event to v12_m_001d735bd1dfce overloads for a
 * coroutine scope, a saved-state registry and a nav controller. Three view-model kinds react only
 * to resume or pause, and one kind toggles a Boolean state. Any other kind goes to the
 * AbstractComposeView overload.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.v12_m_001d735bd1dfce
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.savedstate.SavedStateRegistry
import com.sybevel.compose.ui.screens.mine.MineViewModel
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import com.sybevel.compose.ui.screens.settings.PushSettingsViewModel

class SwitchingLifecycleObserver(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : LifecycleEventObserver {

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {

        // Nothing checks kind against target at construction, so a mismatch throws a
        // ClassCastException on the first event delivered.
        when (kind) {

            KIND_LIFECYCLE_SCOPE -> Lifecycle.v12_m_001d735bd1dfce(target as LifecycleCoroutineScope, source, event)
            KIND_SAVED_STATE_ATTACHER -> SavedStateRegistry.v12_m_001d735bd1dfce(target as SavedStateRegistry, source, event)
            KIND_NAV_CONTROLLER -> NavController.v12_m_001d735bd1dfce(target as NavController, source, event)
            KIND_PUSH_SETTINGS_REFRESH -> {

                val viewModel = target as PushSettingsViewModel
                // On each resume, SignatureVerifier.deadlineMillis is set to 0 under
                // SignatureVerifier.lock before the view model refreshes. Every other event is
                // ignored for this kind.
                if (event == Lifecycle.Event.ON_RESUME) { synchronized(SignatureVerifier.lock) { SignatureVerifier.deadlineMillis = 0L } ; viewModel.refresh() }
            }
            KIND_MINE_REFRESH -> {

                val viewModel = target as MineViewModel
                if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
            }
            KIND_READER_LIFECYCLE -> {

                val viewModel = target as ComicReaderViewModel
                // The reader sees only resume and pause, so its onResume and onPause calls
                // alternate with the owner's foreground state.
                when (event) {
                    Lifecycle.Event.ON_RESUME -> viewModel.onResume()
                    Lifecycle.Event.ON_PAUSE -> viewModel.onPause()
                    else -> Unit
                }
            }

            KIND_CLOUD_VISIBILITY -> {

                @Suppress("UNCHECKED_CAST")
                val state = target as MutableState<Boolean>
                // The state is true from ON_START until ON_STOP and false otherwise. Other events
                // leave it unchanged.
                when (event) {
                    Lifecycle.Event.ON_START -> state.value = true
                    Lifecycle.Event.ON_STOP -> state.value = false
                    else -> Unit
                }
            }

            else -> v12_m_001d735bd1dfce(target as AbstractComposeView, source, event)
        }
    }
}

private const val KIND_CLOUD_VISIBILITY = 0

private const val KIND_READER_LIFECYCLE = 1

private const val KIND_LIFECYCLE_SCOPE = 2

private const val KIND_MINE_REFRESH = 3

private const val KIND_NAV_CONTROLLER = 4

private const val KIND_PUSH_SETTINGS_REFRESH = 5

private const val KIND_SAVED_STATE_ATTACHER = 6
