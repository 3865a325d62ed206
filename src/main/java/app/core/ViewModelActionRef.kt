/*
 * A callable function reference whose invoke dispatches on kind, fixed at construction, to one
 * action on the receiver view model. Most branches start a coroutine through
 * CoroutineLauncher.launch on a scope taken from the view model, passing a task built with the
 * view model and a branch-specific number. Others call a view-model method directly or rewrite the
 * state flow in place. Each state rewrite loops on compareAndSet, re-reading the latest value
 * until its copy is written, so concurrent updates are not lost. The receiver must have the type
 * the kind expects, or the cast throws ClassCastException.
 */
package app.core

import androidx.lifecycle.viewModelScope
import com.sybevel.compose.ui.screens.auth.LoginViewModel
import com.sybevel.compose.ui.screens.help.HelpViewModel
import com.sybevel.compose.ui.screens.history.HistoryViewModel
import com.sybevel.compose.ui.screens.home.HomeViewModel
import com.sybevel.compose.ui.screens.invite.InvitationCodeViewModel
import com.sybevel.compose.ui.screens.invite.InviteViewModel
import com.sybevel.compose.ui.screens.message.MessageViewModel
import com.sybevel.compose.ui.screens.mine.MineViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Every kind from 0 to 28 has its own branch; any other value, negative ones included, falls to
 * the MineViewModel branch at the end.
 */
class ViewModelActionRef(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    @JvmField val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {

    override fun invoke() {
        when (kind) {
            // Kinds 0 and 1 differ only in the number given to HelpTask; the same holds for 4 and
            // 5, for 9, 13 and 14, and for 22, 23 and 25 to 28 with their task types.
            0 -> (receiver as HelpViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, HelpTask(vm, null, 0), 3)
            }

            1 -> (receiver as HelpViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, HelpTask(vm, null, 1), 3)
            }

            2 -> (receiver as HistoryViewModel).reload()
            3 -> (receiver as HistoryViewModel).let { vm ->
                val state = vm.state
                val current = state.value
                // Loading the next page is skipped when no more pages exist, while any load runs,
                // or while items are selected, so repeated taps during a load cannot advance page
                // twice.
                if (current.hasMore && !current.loading && !current.loadingMore && current.selectedItems.isEmpty()) {
                    // page is advanced before launch, and the task receives the advanced value
                    // read back afterwards; for example, page 1 becomes 2 and PageLoadTask gets 2.
                    vm.page++
                    // retry until the state update wins
                    while (true) {
                        val old = state.value
                        if (state.compareAndSet(old, HistoryState.copyOf(old, null, false, true, false, null, null, 59))) {
                            break
                        }
                    }
                    val page = vm.page
                    CoroutineLauncher.launch(vm.viewModelScope, null, null, PageLoadTask(vm, page, true, null, 2), 3)
                }
            }

            4 -> (receiver as HomeViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, HomeTask(vm, null, 1), 3)
            }

            5 -> (receiver as HomeViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, HomeTask(vm, null, 0), 3)
            }

            6 -> (receiver as InvitationCodeViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, InviteTask(vm, null, 13), 3)
            }

            7 -> (receiver as InvitationCodeViewModel).let { vm ->
                val current = vm.state.value
                // Ignored while a submit is running, so a double tap launches only one submission;
                // the task receives the snapshot read here.
                if (!current.isSubmitting) {
                    CoroutineLauncher.launch(vm.viewModelScope, null, null, InviteTask(vm, current, null, 14), 3)
                }
            }

            8 -> (receiver as InviteViewModel).refresh()
            9 -> (receiver as InviteViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, InviteScreenTask(vm, null, 4), 3)
            }

            10 -> (receiver as InviteViewModel).let { vm ->
                val current = vm.state.value
                // Same guard as kind 3 minus the selection check, and with no page counter or
                // state change before launch; StatefulTask receives the snapshot.
                if (current.hasMore && !current.loading && !current.loadingMore) {
                    CoroutineLauncher.launch(vm.viewModelScope, null, null, StatefulTask(vm, current, null, 2), 3)
                }
            }

            11 -> (receiver as InviteViewModel).let { vm ->
                val info = vm.state.value.info
                // info is read once at tap time, so later state changes do not reach this task.
                CoroutineLauncher.launch(vm.viewModelScope, null, null, InviteTask(info, vm, null, 15), 3)
            }

            12 -> (receiver as InviteViewModel).let { vm ->
                val state = vm.state
                // retry until the state update wins
                while (true) {
                    val old = state.value
                    // Kind 12 only rewrites the state through copyOf and launches nothing.
                    if (state.compareAndSet(
                            old,
                            InviteState.copyOf(old, null, null, 0, false, false, false, false, null, null, false, 511)
                        )
                    ) {
                        break
                    }
                }
            }

            13 -> (receiver as InviteViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, InviteScreenTask(vm, null, 1), 3)
            }

            14 -> (receiver as InviteViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, InviteScreenTask(vm, null, 3), 3)
            }

            15 -> (receiver as LoginViewModel).let { vm ->
                val state = vm.state
                val scope = vm.scope
                val current = state.value
                // The tap does nothing unless loadingCaptcha() is true and a captcha is present.
                if (current.loadingCaptcha()) {
                    val captcha = current.captcha
                    if (captcha != null) {
                        // A captcha whose expiresAt is at or before vm.clock() counts as expired:
                        // for example expiresAt 1000 with clock 1000 launches ViewModelTask and
                        // requests a new captcha.
                        if (captcha.expiresAt <= vm.clock()) {
                            CoroutineLauncher.launch(scope, null, null, ViewModelTask(vm, null, 20), 3)
                            vm.refreshCaptcha()
                        } else {
                            // retry until the state update wins
                            while (true) {
                                val old = state.value
                                if (state.compareAndSet(
                                        old,
                                        LoginState.copyOf(old, null, null, null, null, null, false, null, true, 127)
                                    )
                                ) {
                                    break
                                }
                            }
                            // CaptchaTask gets current, the snapshot taken before the rewrite
                            // above, not the updated state.
                            CoroutineLauncher.launch(scope, null, null, CaptchaTask(current, vm, captcha, null), 3)
                        }
                    }
                }
            }

            16 -> (receiver as LoginViewModel).let { vm ->
                val state = vm.state
                // The switch is blocked while a login is in progress.
                if (!state.value.loggingIn) {
                    // switch between login and register
                    while (true) {
                        val old = state.value
                        // Any action other than Login becomes Login, so Login turns into Register
                        // and everything else turns into Login.
                        val nextAction = if (old.action == AuthAction.Login) AuthAction.Register else AuthAction.Login
                        if (state.compareAndSet(
                                old,
                                LoginState.copyOf(old, null, null, nextAction, null, null, false, null, false, 251)
                            )
                        ) {
                            break
                        }
                    }
                    // A fresh captcha is requested after every switch.
                    vm.refreshCaptcha()
                }
            }

            17 -> (receiver as LoginViewModel).refreshCaptcha()
            18 -> (receiver as MessageViewModel).reload()
            19 -> (receiver as MessageViewModel).let { vm ->
                val counter = vm.loadCounts
                val state = vm.state
                val key = state.value.key
                // getValue throws NoSuchElementException if items has no entry for key.
                val item = state.value.items.getValue(key)
                if (item.hasMore && !item.loading && !item.loaded) {
                    // A key never counted starts from 1, so its first load-more asks for 2, the
                    // next for 3, and so on.
                    val count = (counter[key] ?: 1) + 1
                    counter[key] = count
                    // retry until the state update wins
                    while (true) {
                        val old = state.value
                        if (state.compareAndSet(old, old.withLoading(key, ItemUpdate(18)))) {
                            break
                        }
                    }
                    // lastLoadTimes must also hold key, or getValue throws.
                    val lastLoadTime = vm.lastLoadTimes.getValue(key)
                    CoroutineLauncher.launch(
                        vm.scope, null, null,
                        MessageLoadTask(vm, key, count, lastLoadTime, true, null), 3
                    )
                }
            }

            20 -> (receiver as MessageViewModel).let { vm ->
                if (!vm.state.value.loading) {
                    CoroutineLauncher.launch(vm.scope, null, null, ReceiverTask(28, vm, null, false), 3)
                }
            }

            21 -> (receiver as MessageViewModel).let { vm ->
                val state = vm.state
                // retry until the state update wins
                while (true) {
                    val old = state.value
                    if (state.compareAndSet(old, MessageState.copyOf(old, null, null, null, false, null, 15))) {
                        break
                    }
                }
            }

            22 -> (receiver as MineViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, MineTask(vm, null, 6), 3)
            }

            23 -> (receiver as MineViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, MineTask(vm, null, 7), 3)
            }

            // Kind 24 calls logout directly, with no launch here.
            24 -> (receiver as MineViewModel).logout()
            25 -> (receiver as MineViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, MineTask(vm, null, 4), 3)
            }

            26 -> (receiver as MineViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, MineTask(vm, null, 1), 3)
            }

            27 -> (receiver as MineViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, MineTask(vm, null, 5), 3)
            }

            28 -> (receiver as MineViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, MineTask(vm, null, 0), 3)
            }

            else -> (receiver as MineViewModel).let { vm ->
                CoroutineLauncher.launch(vm.viewModelScope, null, null, MineTask(vm, null, 3), 3)
            }
        }
    }
}
