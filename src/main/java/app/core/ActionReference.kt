/*
 * Runs one of many no-argument actions, chosen by an integer kind, against a single receiver
 * object, so one type can serve as a bound method reference for retry, click and paging callbacks.
 * The second constructor derives the reference's owner class, method name and signature from the
 * kind. invoke casts the receiver to the type that kind expects and then updates state, launches a
 * coroutine or calls a method on it. Kind 2 instead runs a whole trust-config activation: it loads
 * the config, device facts and clock, decides a policy, commits the result to the store and
 * returns a trust result. The receiver must match the kind, otherwise the cast in invoke throws
 * ClassCastException.
 */
package app.core

import androidx.lifecycle.viewModelScope
import com.sybevel.compose.data.network.security_v3.SecurityManager
import com.sybevel.compose.ui.screens.account.SecurityViewModel
import com.sybevel.compose.ui.screens.community.TopicDetailViewModel
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel
import com.sybevel.compose.ui.screens.settings.SettingsViewModel
import com.sybevel.compose.ui.screens.shelf.ShelfViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound no-argument function reference; [kind] selects the target action. */
class ActionReference : FunctionReferenceImpl, () -> Any? {
    @JvmField
    val kind: Int

    /**
     * Hands the caller's own reference metadata straight to the superclass; only kind is stored
     * here.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int,
    ) : super(arity, receiver, owner, name, signature, flags) {
        // Assigned after the superclass call, so every constructor path sets kind exactly once.
        this.kind = kind
    }

    /**
     * Builds metadata with arity 0 and flags 0. The three when blocks must stay in step with each
     * other and with invoke: kind 25, for example, reports owner TopicDetailViewModel, name
     * loadNextPage and signature loadNextPage()V.
     */
    constructor(receiver: Any?, kind: Int) : super(
        0,
        receiver,
        when (kind) {
            // Only kinds 21 to 28 report TopicDetailViewModel; every other kind falls to the else
            // branch and reports CropState with retryManually.
            21, 22, 23, 24, 25, 26, 27, 28 -> TopicDetailViewModel::class.java
            else -> CropState::class.java
        },
        when (kind) {
            21 -> "retry"
            22 -> "onTopicLikeClick"
            23 -> "onComicPostsClick"
            24 -> "onUnsupportedContentClick"
            25 -> "loadNextPage"
            26 -> "onPublishClick"
            27 -> "onMoreClick"
            28 -> "onDeleteTopicClick"
            else -> "retryManually"
        },
        when (kind) {
            21 -> "retry()V"
            22 -> "onTopicLikeClick()V"
            23 -> "onComicPostsClick()V"
            24 -> "onUnsupportedContentClick()V"
            25 -> "loadNextPage()V"
            26 -> "onPublishClick()V"
            27 -> "onMoreClick()V"
            28 -> "onDeleteTopicClick()V"
            else -> "retryManually()V"
        },
        0,
    ) {
        this.kind = kind
    }

    /**
     * Returns Unit for every kind except 2 and 3, which return their own result. Kind 2 returns
     * early from inside the when.
     */
    override fun invoke(): Any? {
        when (kind) {
            // Resets retry state: it cancels any pending retry job, zeroes the attempt count,
            // clears the last error and both flags, and only then raises reloadKey, for example
            // from 3 to 4, so readers of the key see the change after the reset.
            0 -> {
                val state = receiver as CropState
                val job = state.retryJob
                val reloadKey = state.reloadKey
                job?.cancel(null)
                state.retryJob = null
                state.attempt = 0
                state.lastError = null
                state.isFailed.value = false
                state.isStalled.value = false
                reloadKey.intValue = reloadKey.intValue + 1
            }
            1 -> {
                val viewModel = receiver as SecurityViewModel
                // The task is launched in viewModelScope, so it is cancelled when the view model
                // is cleared; 24 is the selector passed to SecurityTask.
                viewModel.viewModelScope.launch(block = SecurityTask(viewModel, null, 24))
            }
            2 -> {
                // Each early failure below returns through fail, which clears the rule and config
                // caches before reporting the reason.
                val effects = receiver as SecurityEffects
                val storeHolder = effects.storeHolder

                // Drops both trust caches and reports the given reason.
                fun fail(reason: String): TrustFailed {
                    // The store is read from the holder at call time, not captured when fail is
                    // declared.
                    val store = storeHolder.instance as TrustStore
                    (store.ruleCache as RuleCache).clear()
                    (store.configCache as ConfigCache).clear()
                    return TrustFailed(reason)
                }

                // runCatching turns any exception from the config source into a fixed reason code,
                // and the exception itself is dropped.
                val loaded = runCatching { effects.configSource.invoke() }
                if (loaded.exceptionOrNull() != null) {
                    return fail("TRUSTED_CONFIG_SOURCE_UNAVAILABLE")
                }
                // This cast sits outside runCatching, so a null or wrongly typed result throws
                // here instead of going through fail.
                val load = loaded.getOrNull() as ConfigLoad
                // Unavailable and error loads fail with their own reason; only a loaded config
                // goes on to read device facts.
                when (load) {
                    ConfigUnavailable -> return fail("TRUSTED_CONFIG_UNAVAILABLE")
                    is ConfigError -> return fail(load.reason)
                    is ConfigLoaded -> {
                        val config = load.config
                        val deviceTags = config.deviceTags
                        val channel = config.channel
                        val buildType = config.buildType
                        val signerDigest = config.signerDigest
                        val packageName = config.packageName
                        val mode = config.mode

                        // Facts are read only after a config has loaded, and a read failure maps
                        // to its own reason code.
                        val factsResult = runCatching { effects.factsReader.invoke() }
                        if (factsResult.exceptionOrNull() != null) {
                            return fail("FORMAL_FACTS_READ_FAILED")
                        }
                        val facts = factsResult.getOrNull() as DeviceFacts

                        // The cast to BootstrapInput sits inside runCatching, so a wrongly typed
                        // result also maps to FORMAL_BOOTSTRAP_INPUT_INVALID.
                        val inputResult = runCatching { effects.inputBuilder.invoke(facts) as BootstrapInput }
                        if (inputResult.exceptionOrNull() != null) {
                            return fail("FORMAL_BOOTSTRAP_INPUT_INVALID")
                        }
                        val input = inputResult.getOrNull() as BootstrapInput

                        // The clock value is taken as a Number and widened to Long for the
                        // validity-window comparison.
                        val now = (effects.clock.invoke() as Number).toLong()
                        val store = storeHolder.instance as TrustStore
                        val components = config.components
                        val keyId = config.keyId

                        // Checks run in a fixed order. Mode OFF wins before any check. Next,
                        // version must be at least 1 and keyId non-blank, or the result is
                        // TRUSTED_CONFIG_INVALID. Then the time window, the scope match and the
                        // components are checked.
                        val decision: Any = if (mode == TrustMode.OFF) {
                            PolicyOff
                        } else if (config.version >= 1 && keyId.isNotBlank()) {
                            // The window includes notBefore and excludes notAfter. With notBefore
                            // 100 and notAfter 200, now 100 passes, while now 200 and now 50 both
                            // give TRUSTED_CONFIG_EXPIRED.
                            if (config.notBefore <= now && config.notAfter > now) {
                                // The scope built from the config fields is matched against the
                                // device facts, and the matcher's reason goes into the rejection.
                                val match = ScopeMatcher.match(
                                    ConfigScope(
                                        packageName,
                                        signerDigest,
                                        buildType,
                                        config.minVersionCode,
                                        config.maxVersionCode,
                                        channel,
                                        deviceTags,
                                    ),
                                    facts,
                                )
                                if (!match.matched) {
                                    PolicyRejected(match.reason)
                                } else if (components.isNotEmpty()) {
                                    val policy = ComponentPolicy(components)
                                    val evidence = facts.evidence
                                    val verdict = if (policy.components.isNotEmpty()) {
                                        // Duplicates are checked first. Evidence ids [a, b, a]
                                        // count a as 2, so the verdict is COMPONENT_DUPLICATE with
                                        // subject a.
                                        val duplicate = evidence.groupingBy { it.id }.eachCount()
                                            .entries.firstOrNull { it.value > 1 }
                                        if (duplicate != null) {
                                            PolicyVerdict("COMPONENT_DUPLICATE", duplicate.key, false)
                                        } else {
                                            // Any evidence id that is not in the policy rejects
                                            // the config, so extra evidence is never ignored.
                                            val unregistered = evidence.firstOrNull {
                                                !policy.components.containsKey(it.id)
                                            }
                                            if (unregistered != null) {
                                                PolicyVerdict("COMPONENT_NOT_REGISTERED", unregistered.id, false)
                                            } else {
                                                // The duplicate check has passed, so the ids are
                                                // unique and associateBy drops no entry.
                                                val byId = evidence.associateBy { it.id }
                                                // The labeled run lets each check return a verdict
                                                // for the first failing component. Which component
                                                // is reported follows the iteration order of the
                                                // policy map.
                                                run check@{
                                                    for ((name, rule) in policy.components) {
                                                        // The policy's own digest is normalized first, so a
                                                        // malformed policy entry rejects before its evidence
                                                        // is looked at.
                                                        val expected = DigestFormat.normalize(rule.digest)
                                                            ?: return@check PolicyVerdict("POLICY_DIGEST_INVALID", name, false)
                                                        // Together with the check for unregistered ids, this
                                                        // requires the set of evidence ids to equal the set
                                                        // of policy ids exactly.
                                                        val component = byId[name]
                                                            ?: return@check PolicyVerdict("COMPONENT_MISSING", name, false)
                                                        if (component.kind != rule.kind) {
                                                            return@check PolicyVerdict("COMPONENT_KIND_MISMATCH", name, false)
                                                        }
                                                        val actual = DigestFormat.normalize(component.digest)
                                                            ?: return@check PolicyVerdict("COMPONENT_DIGEST_INVALID", name, false)
                                                        // The comparison uses normalized forms, so any
                                                        // difference that normalize removes does not count
                                                        // as a mismatch.
                                                        if (actual != expected) {
                                                            return@check PolicyVerdict("COMPONENT_DIGEST_MISMATCH", name, false)
                                                        }
                                                    }
                                                    // ALLOW is reached only after every policy component
                                                    // has passed kind and digest checks.
                                                    PolicyVerdict("ALLOW", null, true)
                                                }
                                            }
                                        }
                                    } else {
                                        PolicyVerdict("POLICY_COMPONENTS_EMPTY", null, false)
                                    }
                                    // Only the verdict's reason is carried into the rejection; the
                                    // component name in the verdict is dropped.
                                    if (!verdict.allowed) {
                                        PolicyRejected(verdict.reason)
                                    } else {
                                        PolicyAccepted(keyId, mode)
                                    }
                                } else {
                                    PolicyAccepted(keyId, mode)
                                }
                            } else {
                                PolicyRejected("TRUSTED_CONFIG_EXPIRED")
                            }
                        } else {
                            PolicyRejected("TRUSTED_CONFIG_INVALID")
                        }

                        // Every decision commits to the store. OFF and rejected decisions commit
                        // the input with trusted false and leave the caches as they are, unlike
                        // fail.
                        val activation: Any = when (decision) {
                            PolicyOff -> {
                                store.commit(input.copy(trusted = false))
                                ActivationDisabled
                            }
                            is PolicyRejected -> {
                                store.commit(input.copy(trusted = false))
                                ActivationFailed(decision.reason)
                            }
                            is PolicyAccepted -> {
                                // Only an accepted decision commits trusted input, along with the
                                // matched scope and the facts. The store's answer then sets the
                                // outcome.
                                val stored = store.commit(
                                    input.copy(
                                        trusted = true,
                                        scope = ConfigScope(
                                            packageName,
                                            signerDigest,
                                            buildType,
                                            config.minVersionCode,
                                            config.maxVersionCode,
                                            channel,
                                            deviceTags,
                                        ),
                                        facts = facts,
                                    )
                                )
                                when (stored) {
                                    // Applied enables trust with the decision's keyId and mode,
                                    // while Skipped counts as disabled rather than failed.
                                    StoreApplied -> ActivationApplied(decision.keyId, decision.mode)
                                    StoreSkipped -> ActivationDisabled
                                    is StoreRejected -> ActivationFailed(stored.reason)
                                    else -> throw NoWhenBranchMatchedException()
                                }
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }

                        // Maps the internal activation outcome onto the trust result returned to
                        // the caller.
                        return when (activation) {
                            ActivationDisabled -> TrustDisabled
                            is ActivationFailed -> TrustFailed(activation.reason)
                            is ActivationApplied -> TrustEnabled(activation.keyId, activation.mode)
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            // The only branch besides kind 2 that returns a value: whatever fetchRiskRules
            // produces.
            3 -> return (receiver as SecurityManager).fetchRiskRules()
            4 -> {
                // Kinds 4 to 7, 10 and 12 each launch a settings task. Only the selector differs
                // (2, 4, 1, 3, then SettingsEditTask 0, then 0).
                val viewModel = receiver as SettingsViewModel
                viewModel.viewModelScope.launch(block = SettingsTask(viewModel, null, 2))
            }
            5 -> {
                val viewModel = receiver as SettingsViewModel
                viewModel.viewModelScope.launch(block = SettingsTask(viewModel, null, 4))
            }
            6 -> {
                val viewModel = receiver as SettingsViewModel
                viewModel.viewModelScope.launch(block = SettingsTask(viewModel, null, 1))
            }
            7 -> {
                val viewModel = receiver as SettingsViewModel
                viewModel.viewModelScope.launch(block = SettingsTask(viewModel, null, 3))
            }
            // Kinds 8, 9 and 11 each set a different prompt in state, and kind 13 clears it to
            // null.
            8 -> (receiver as SettingsViewModel).state.update { it.copy(prompt = AvatarPrompt) }
            9 -> (receiver as SettingsViewModel).state.update { it.copy(prompt = NicknamePrompt) }
            10 -> {
                val viewModel = receiver as SettingsViewModel
                viewModel.viewModelScope.launch(block = SettingsEditTask(viewModel, null, 0))
            }
            11 -> (receiver as SettingsViewModel).state.update { it.copy(prompt = ThemePrompt) }
            12 -> {
                val viewModel = receiver as SettingsViewModel
                viewModel.viewModelScope.launch(block = SettingsTask(viewModel, null, 0))
            }
            13 -> (receiver as SettingsViewModel).state.update { it.copy(prompt = null) }
            14 -> {
                (receiver as ShelfViewModel).state.update { current ->
                    if (current.items.isNotEmpty()) {
                        // Inverts the selection against all item ids. With items 1, 2, 3 and {2}
                        // selected, the result is {1, 3}; selected ids no longer in items drop
                        // out. With no items, state is left unchanged.
                        current.copy(selectedIds = current.items.map { it.id }.toSet() - current.selectedIds)
                    } else {
                        current
                    }
                }
            }
            15 -> {
                val viewModel = receiver as ShelfViewModel
                // The selection is copied to a list before launching, so later selection changes
                // do not affect the batch task.
                val selected = viewModel.state.value.selectedIds.toList()
                // With nothing selected, a message is shown and no task is launched.
                if (selected.isEmpty()) {
                    viewModel.showMessage("\u8bf7\u5148\u52fe\u9009\u8981\u79fb\u51fa\u7684\u6f2b\u753b")
                } else {
                    // Shelf work uses the view model's own scope field, not viewModelScope.
                    viewModel.scope.launch(block = ShelfBatchTask(viewModel, selected, null, 3))
                }
            }
            16 -> {
                val viewModel = receiver as ShelfViewModel
                viewModel.scope.launch(block = ShelfTask(viewModel, null, 2))
            }
            17 -> {
                val viewModel = receiver as ShelfViewModel
                // Any running search is cancelled first, so only the search for the latest trimmed
                // query stays active.
                viewModel.searchJob?.cancel(null)
                viewModel.search(viewModel.state.value.searchQuery.trim())
            }
            18 -> {
                val viewModel = receiver as ShelfViewModel
                val state = viewModel.state
                // Editing is toggled only when items exist, and the selection is cleared whether
                // editing turns on or off.
                if (state.value.items.isEmpty()) {
                    viewModel.showMessage("\u5f53\u524d\u6ca1\u6709\u53ef\u4ee5\u7f16\u8f91\u7684\u6f2b\u753b")
                } else {
                    state.update { it.copy(isEditing = !it.isEditing, selectedIds = emptySet()) }
                }
            }
            19 -> (receiver as ShelfViewModel).reload()
            20 -> {
                val viewModel = receiver as ShelfViewModel
                val current = viewModel.state.value
                val job = viewModel.loadJob
                // A next page loads only when no load job is active, more pages exist and no load,
                // refresh or load-more is in progress.
                if ((job == null || !job.isActive) && current.hasMore && !current.isLoading &&
                    !current.isRefreshing && !current.isLoadingMore
                ) {
                    // Pages count up from the current page, so page 3 requests page 4.
                    val nextPage = current.page + 1
                    viewModel.loadJob?.cancel(null)
                    // The new job is stored in loadJob so the guard above can see it on the next
                    // call.
                    viewModel.loadJob = viewModel.scope.launch(
                        block = ShelfPageTask(viewModel, nextPage, true, false, null)
                    )
                }
            }
            // Passes false to load.
            21 -> (receiver as TopicDetailViewModel).load(false)
            22 -> {
                val viewModel = receiver as TopicDetailViewModel
                val topic = viewModel.state.value.topic
                // With no topic loaded, nothing happens.
                if (topic != null) {
                    viewModel.toggleLike(topic.id, LikeTarget.Topic)
                }
            }
            23 -> {
                val viewModel = receiver as TopicDetailViewModel
                viewModel.viewModelScope.launch(block = TopicDetailTask(viewModel, null, 2))
            }
            24 -> {
                val viewModel = receiver as TopicDetailViewModel
                viewModel.viewModelScope.launch(block = TopicDetailTask(viewModel, null, 4))
            }
            25 -> {
                val viewModel = receiver as TopicDetailViewModel
                val current = viewModel.state.value
                // The same guard pattern as shelf paging, but pageJob is checked only after the
                // state flags pass.
                if (!current.isLoading && !current.isRefreshing && !current.isLoadingMore && current.hasMore) {
                    val job = viewModel.pageJob
                    if (job == null || !job.isActive) {
                        // The task receives the state snapshot read above, not a later value.
                        viewModel.pageJob = viewModel.viewModelScope.launch(
                            block = ViewModelTask(7, viewModel, current, null)
                        )
                    }
                }
            }
            26 -> {
                val viewModel = receiver as TopicDetailViewModel
                viewModel.viewModelScope.launch(block = TopicDetailTask(viewModel, null, 3))
            }
            27 -> {
                val viewModel = receiver as TopicDetailViewModel
                val topic = viewModel.state.value.topic
                if (topic != null) {
                    // Opens the content action task for the loaded topic, tagged as topic content.
                    val kind = ContentKind.Topic
                    val id = topic.id
                    viewModel.viewModelScope.launch(block = ContentActionTask(viewModel, kind, id, null, 7))
                }
            }
            28 -> {
                val viewModel = receiver as TopicDetailViewModel
                val topic = viewModel.state.value.topic
                if (topic != null) {
                    // Deletion also requires a loaded topic and targets it by id.
                    viewModel.deleteContent(topic.id, DeleteTarget.Topic)
                }
            }
            else -> (receiver as UserHomeViewModel)
                .showMessage("\u8be5\u5185\u5bb9\u6682\u65f6\u65e0\u6cd5\u5728 App \u5185\u6253\u5f00")
        }
        // Every branch that does not return earlier ends here with Unit.
        return Unit
    }
}
