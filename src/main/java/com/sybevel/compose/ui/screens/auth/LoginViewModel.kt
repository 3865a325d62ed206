/*
 * Drives the captcha login and register form. `init` fetches a captcha. Every mode switch, expired
 * captcha and failed submit fetches another, and a newer fetch cancels the one before it. `submit`
 * works on a snapshot of the state. It registers, or it logs in and stores the token only if the
 * session did not change during the call. Its `finally` block always clears the captcha and answer
 * and lifts `isLoggingIn`. Results reach the UI as LoginMessage or LoginSucceeded events.
 */
package com.sybevel.compose.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AuthException
import app.core.AuthRepository
import app.core.CoroutineLauncher
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.LoginAction
import app.core.LoginEvent
import app.core.LoginMessage
import app.core.LoginSucceeded
import app.core.LoginUiState
import app.core.Request2
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update

/** Login and register with a captcha: one captcha per submit, refreshed after every failure. */
class LoginViewModel(
    val authRepository: AuthRepository,
    val sessionStore: SessionStore,
    val clock: () -> Long = System::currentTimeMillis,
) : ViewModel() {
    val state = StateFactory.create(LoginUiState("", "", LoginAction.Login, null, "", false, null, false))
    val uiState = UiStateFlow(state)
    val events = EventChannelFactory.create<LoginEvent>(8, 5, null)
    val eventFlow = EventSource(events)
    /**
     * Kept so `refreshCaptcha` can cancel a pending load; otherwise an older captcha could arrive
     * after a newer one and replace it.
     */
    private var captchaJob: Job? = null

    init {
        refreshCaptcha()
    }

    /**
     * Trimmed and capped at 32 characters, so "  abc " becomes "abc". The password is stored as
     * typed, spaces included.
     */
    fun onAccountChange(value: String) = state.update { it.copy(account = value.trim().take(32)) }
    fun onPasswordChange(value: String) = state.update { it.copy(password = value) }
    fun onCaptchaChange(value: String) = state.update { it.copy(captchaAnswer = value.trim().take(32)) }

    /** Switching between login and register is blocked while a submit runs; each switch fetches a fresh captcha. */
    fun toggleAction() {
        if (state.value.isLoggingIn) return
        // The answer is cleared because the captcha it answered is about to be replaced.
        state.update { it.copy(action = if (it.action == LoginAction.Login) LoginAction.Register else LoginAction.Login, captchaAnswer = "") }
        refreshCaptcha()
    }

    fun refreshCaptcha() {
        captchaJob?.cancel()
        // The captcha is null until the new one arrives, so `submit` returns early in the
        // meantime.
        state.update { it.copy(captcha = null, isLoadingCaptcha = true, captchaError = null) }
        captchaJob = CoroutineLauncher.launch(viewModelScope) {
            try {
                val captcha = authRepository.loadCaptcha()
                state.update { it.copy(captcha = captcha, isLoadingCaptcha = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // An IOException gets a network text. Otherwise the exception's message is used,
                // or a fixed fallback if it is null.
                state.update { it.copy(isLoadingCaptcha = false, captchaError = if (e is IOException) "网络连接失败，请稍后重试" else e.message ?: "验证码加载失败") }
            }
        }
    }

    fun submit() {
        val current = state.value
        // Nothing happens unless `canSubmit` passes and a captcha is loaded.
        if (!current.canSubmit()) return
        val captcha = current.captcha ?: return
        // An expired captcha is replaced instead of being sent.
        if (captcha.expiresAt in 1..clock()) {
            // `emit` suspends, so the message is sent from a coroutine while the refresh starts at
            // once.
            CoroutineLauncher.launch(viewModelScope) { events.emit(LoginMessage("验证码已过期，请重新输入")) }
            refreshCaptcha()
            return
        }
        // Set before the launch; `toggleAction` refuses while it is true, and `finally` resets it.
        state.update { it.copy(isLoggingIn = true) }
        // Uses the `current` snapshot, so edits typed after the tap do not change the request.
        CoroutineLauncher.launch(viewModelScope) {
            var loginSucceeded = false
            try {
                if (current.action == LoginAction.Register) {
                    authRepository.register(current.account, current.password, captcha.id, current.captchaAnswer)
                    // Switches to login so the next submit logs in with the new account.
                    state.update { it.copy(action = LoginAction.Login) }
                    events.emit(LoginMessage("注册成功，请输入新的验证码后登录"))
                } else {
                    // Read before the login call so a session change during the request can be
                    // detected.
                    val previous = sessionStore.readSession()
                    val result = authRepository.login(current.account, current.password, captcha.id, current.captchaAnswer)
                    // The session is stored only if no other session change happened meanwhile.
                    if (sessionStore.readSession() != previous) throw AuthException("账号状态已变化，请重新登录")
                    // The previous session is passed along with the new token.
                    sessionStore.writeSession(previous, Request2(result.token, "", 0L, 0L))
                    loginSucceeded = true
                    // The password is cleared only after a successful login; register and failures
                    // keep it.
                    state.update { it.copy(password = "") }
                    events.emit(LoginSucceeded)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // An AuthException supplies its own message, including the session-changed one
                // thrown above. An IOException gets a network text; anything else a generic one.
                val message = when (e) {
                    is AuthException -> e.message
                    is IOException -> "网络连接失败，请稍后重试"
                    else -> "操作失败，请稍后重试"
                }
                events.emit(LoginMessage(message))
            } finally {
                // A code is spent after one submit, so the captcha is cleared every time.
                state.update { it.copy(captcha = null, captchaAnswer = "", isLoggingIn = false) }
                // A successful login needs no new captcha. A successful register does get one,
                // ready for the login that follows.
                if (!loginSucceeded) refreshCaptcha()
            }
        }
    }

    class Factory(private val authRepository: AuthRepository, private val sessionStore: SessionStore) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only `LoginViewModel` or a supertype is accepted; any other class throws.
            if (modelClass.isAssignableFrom(LoginViewModel::class.java)) return LoginViewModel(authRepository, sessionStore) as T
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
