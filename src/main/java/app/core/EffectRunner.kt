/*
 * Runs one deferred action on target, chosen by kind: 0 navigates to login, 1 trims and may
 * compact an IoErrorHandler, 2 and 3 reload a view model, any other value resets a holder's
 * controls state.
 */
package app.core

import androidx.navigation.NavHostController
import com.sybevel.compose.ui.screens.auth.LoginViewModel
import com.sybevel.compose.ui.screens.mine.MineViewModel
import java.io.IOException
import okio.blackholeSink
import okio.buffer

class EffectRunner(private val target: Any, private val kind: Int) {
    fun invokeSuspend() {
        when (kind) {
            0 -> (target as NavHostController).navigate("login", navOptions1)
            1 -> {
                val handler = target as IoErrorHandler
                synchronized(handler) {
                    // All of this runs under the handler's lock, and nothing is done once the
                    // handler is inactive or closed.
                    if (!handler.active || handler.closed) {
                        return
                    }
                    try {
                        handler.trim()
                    } catch (e: IOException) {
                        // A failed trim only sets a flag, and compaction is still tried.
                        handler.writeFailed = true
                    }

                    try {
                        // compact once the counter reaches 2000
                        if (handler.size >= 2000) {
                            handler.compact()
                        }
                    } catch (e: IOException) {
                        handler.compactFailed = true
                        // From here on, writes go to a buffered sink that discards every byte.
                        handler.sink = blackholeSink().buffer()
                    }
                }
            }
            2 -> (target as LoginViewModel).reload()
            3 -> (target as MineViewModel).reload()
            else -> {
                // The cast throws unless target really is a ViewStateHolder.
                val holder = target as ViewStateHolder
                holder.controlsState.value = scrollBehaviorState
            }
        }
    }
}
