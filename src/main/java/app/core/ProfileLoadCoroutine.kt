/*
 * Runs one user action on a MineViewModel, chosen by the integer index fixed at construction.
 * Indexes 0 to 7 only emit events on the view model's event flow, and most of them fall back to
 * ReloadProfile when the current state says the user is not logged in. Any other index loads the
 * profile itself and writes the result into the view model's state. When no token is stored, it
 * writes a logged-out placeholder. Otherwise it fetches the profile from the community repository
 * and writes either the profile or an error message.
 */
package app.core

import com.sybevel.compose.ui.screens.mine.MineViewModel
import kotlinx.coroutines.flow.update
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The instance is itself a suspending function, so it can be passed anywhere a suspend
 * (ActionScope) -> Unit is expected, and it always performs the same action.
 */
class ProfileLoadCoroutine(
    val viewModel: MineViewModel,
    val index: Int
) : suspend (ActionScope) -> Unit {
    override suspend fun invoke(scope: ActionScope) {
        when (index) {
                0 -> viewModel.eventFlow.emit(MineEvent.LoadingEvent)

                // Indexes 1, 2, 3, 5 and 7 share one pattern: they read isLoggedIn from the
                // current state snapshot and emit their own event, or emit ReloadProfile when it
                // is false.
                1 -> if (viewModel.state.value.isLoggedIn) {
                    viewModel.eventFlow.emit(MineEvent.NavigateBookshelf)
                } else {
                    viewModel.eventFlow.emit(MineEvent.ReloadProfile)
                }

                2 -> if (viewModel.state.value.isLoggedIn) {
                    viewModel.eventFlow.emit(MineEvent.NavigateHome)
                } else {
                    viewModel.eventFlow.emit(MineEvent.ReloadProfile)
                }

                3 -> if (viewModel.state.value.isLoggedIn) {
                    viewModel.eventFlow.emit(MineEvent.NavigateReader)
                } else {
                    viewModel.eventFlow.emit(MineEvent.ReloadProfile)
                }

                4 -> viewModel.eventFlow.emit(MineEvent.ReloadProfile)

                5 -> if (viewModel.state.value.isLoggedIn) {
                    viewModel.eventFlow.emit(MineEvent.NavigateLogin)
                } else {
                    viewModel.eventFlow.emit(MineEvent.ReloadProfile)
                }

                6 -> {
                    // The state is read once, so the login check and the id come from the same
                    // snapshot.
                    val state = viewModel.state.value
                    val userId = state.profile.id
                    // A numeric id must be positive; any other id only has to be non-blank.
                    val hasUserId = userId.toIntOrNull()?.let { it > 0 } ?: userId.isNotBlank()
                    // The order matters, because a logged-out user gets ReloadProfile even with a
                    // valid id. For example, id "0" while logged in gives the not-yet-loaded
                    // message, while "42" or "u7" gives LoggedIn.
                    when {
                        !state.isLoggedIn -> {
                            viewModel.eventFlow.emit(MineEvent.ReloadProfile)
                        }

                        !hasUserId -> {
                            viewModel.eventFlow.emit(MineEvent.MessageEvent("用户信息还没加载完成，请稍后重试"))
                        }

                        else -> {
                           viewModel.eventFlow.emit(MineEvent.LoggedIn(userId))
                        }
                    }
                }

                7 -> if (viewModel.state.value.isLoggedIn) {
                    viewModel.eventFlow.emit(MineEvent.NavigateSettings)
                } else {
                    viewModel.eventFlow.emit(MineEvent.ReloadProfile)
                }

                else -> {
                    // A blank token skips the network entirely and replaces the whole state with a
                    // placeholder profile that has id "0" and zeroed counts.
                    if (viewModel.tokenStore.readUserToken().isBlank()) {
                        viewModel.state.update {
                            MineState(
                                profile = UserProfile(
                                    "0",
                                    "登录/注册",
                                    "",
                                    "登录后同步书架和阅读历史",
                                    0,
                                    "0",
                                    "0",
                                    "0",
                                    "0",
                                    0,
                                    "",
                                    0,
                                    0,
                                    "0",
                                    "0 金币",
                                    ""
                                ),
                                isLoggedIn = false,
                                isLoading = false,
                                errorMessage = null
                            )
                        }
                    } else {
                        // The loading flag is set and any stale error is cleared before the
                        // suspending load starts.
                        viewModel.state.update { it.copy(isLoading = true, errorMessage = null) }
                        runCatching {
                            val profile = viewModel.communityRepository.loadUserProfile()
                            viewModel.state.update {
                                // On success the whole state is replaced, and isLoggedIn comes
                                // from profile.isComplete() rather than from the stored token.
                                MineState(
                                    profile = profile,
                                    isLoggedIn = profile.isComplete(),
                                    isLoading = false,
                                    errorMessage = null
                                )
                            }
                        }
                            .onFailure { throwable ->
                                if (throwable is CancellationException) throw throwable
                                // Cancellation is rethrown above so it never becomes an error
                                // message. The message prefers the AppException display text, then
                                // a fixed network message for IOException, then the throwable's
                                // own non-blank message, then a generic fallback.
                                val message = when (throwable) {
                                    is AppException -> throwable.displayMessage
                                    is IOException -> "网络连接失败，请稍后重试"
                                    else -> throwable.message?.takeIf { it.isNotBlank() } ?: "用户信息加载失败"
                                }
                                // On failure, copy keeps the previous profile and login flag and
                                // changes only the loading flag and the message.
                                viewModel.state.update {
                                    it.copy(
                                        isLoading = false,
                                        errorMessage = message
                                    )
                                }
                            }
                    }
                }
            }
    }
}
