/*
 * Renders small pieces of Compose UI for comic detail, reports, posts, home modules, invitations,
 * settings, shelf menus and topic pages from a single function object. Each instance holds an
 * integer kind and three captured values. invoke switches on kind, casts the captured values to
 * the types that branch expects, and calls a screen composable with them. Every branch takes its
 * composer and change flags from the second and third call arguments, can skip itself, and
 * brackets its body with optional trace events. A given kind must therefore always be built with
 * captured values of the matching types.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Item and slot content shared by several screens; [kind] selects the body that runs
 * and how the three captured values are read.
 */
@Suppress("LocalVariableName", "UNCHECKED_CAST")
class ComposeLambda(
    @JvmField val kind: Int,
    @JvmField val capturedFirst: Any?,
    @JvmField val capturedSecond: Any?,
    @JvmField val capturedThird: Any?,
) : Function3<Any?, Any?, Any?, Unit> {

    /** Takes the last two captured values in the opposite order; [swapped] only tells this overload apart. */
    constructor(
        kind: Int,
        capturedFirst: Any?,
        capturedThird: Any?,
        capturedSecond: Any?,
        @Suppress("UNUSED_PARAMETER") swapped: Boolean,
    ) : this(kind, capturedFirst, capturedSecond, capturedThird)

    /**
     * Takes an action, a value and a mutable state, with kind last, and reorders them into the
     * primary constructor. The action lands in capturedThird and the state in capturedSecond,
     * which are the slots that kind 0 and the default branch read as the back action and the flag
     * state. Null is accepted here, but a branch that reads a null slot fails when it casts it to
     * a non-null type.
     */
    constructor(
        capturedThird: Function0<*>?,
        capturedFirst: Any?,
        capturedSecond: MutableState<*>?,
        kind: Int,
    ) : this(kind, capturedFirst, capturedSecond, capturedThird)

    /**
     * Expects to be called as a composable lambda body. p1 is not read by any branch, p2 must be a
     * Composer and p3 the $changed flags as an Int, or the casts throw ClassCastException. Kinds 0
     * through 14 each select their own branch. Every other value, including negatives, falls
     * through to the top-bar branch at the end.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            // Kind 0 shows the comic info card. capturedFirst is a ComicDetailBundle,
            // capturedSecond the expand flag state and capturedThird the back action.
            0 ->
                {
                    // Each branch starts with the same two casts: p2 supplies the composer that
                    // every Compose call below must receive, and p3 supplies the change flags used
                    // for skipping.
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    // This cast runs before the skip check, so capturedSecond must hold a
                    // MutableState even on a recomposition that is skipped.
                    val expandChapters = capturedSecond as MutableState<Boolean>
                    // Skips only when the flags, masked with 0x11, equal 0x10 exactly and the
                    // composer allows skipping. For example, $changed 0x10 gives 0x10 & 0x11 =
                    // 0x10, so the branch skips. $changed 0x11 gives 0x11, and 0 gives 0, so the
                    // body runs.
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        // Skipping leaves the previously emitted UI of this group in place without
                        // running any of the body below.
                        `$composer`.skipToGroupEnd()
                    } else {
                        // Trace events are emitted only while a trace is recording. The start here
                        // is paired with traceEventEnd after the body, and both sit on the same
                        // non-skipped path, so they always balance.
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -620964923,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.comic.ComicDetailBody.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ComicDetailScreen.kt:465)",
                            )
                        }
                        // Only the comic field of the bundle is forwarded. The rest of
                        // ComicDetailBundle is not read here.
                        val comic = (capturedFirst as ComicDetailBundle).comic
                        // Works like remember keyed on expandChapters. changed records the state
                        // object in the slot table and reports whether it differs from last time.
                        // A new lambda is built only then, or when nothing has been stored yet
                        // (Composer.Empty). Otherwise the stored lambda is reused, so
                        // ComicInfoCard sees the same instance across recompositions.
                        `$composer`.startReplaceGroup(5004770)
                        val changed = `$composer`.changed(expandChapters)
                        var remembered = `$composer`.rememberedValue()
                        if (changed || remembered === Composer.Empty) {
                            // Flips the flag on each call, for example false to true, which
                            // recomposes whatever reads expandChapters.value.
                            remembered = { expandChapters.value = !expandChapters.value }
                            `$composer`.updateRememberedValue(remembered)
                        }
                        val onToggleDescription = remembered as () -> Unit
                        // The replace group must close before the card is emitted, so that the
                        // remembered slot stays inside its own group.
                        `$composer`.endReplaceGroup()
                        val onBack = capturedThird as () -> Unit
                        // The trailing 0 gives the callee no stability hints, so it compares each
                        // argument itself.
                        ComicInfoCard(comic, onToggleDescription, onBack, `$composer`, 0)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 1 shows the report type section. capturedFirst is ReportState, capturedThird
            // the toggle action for the type options and capturedSecond the reason callback.
            1 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -507382923,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.community.CommunityReportScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CommunityReportScreen.kt:172)",
                            )
                        }
                        val state = capturedFirst as ReportState
                        val onToggleTypeOptions = capturedThird as () -> Unit
                        val onReasonChange = capturedSecond as (String) -> Unit
                        // Four ReportState fields are read on each run and passed by value, so a
                        // new ReportState instance is needed for this section to see new values.
                        reportTypeSection(
                            state.showTypeOptions,
                            state.selectedType,
                            state.typeOptions,
                            state.typeText,
                            onToggleTypeOptions,
                            onReasonChange,
                            `$composer`,
                            0,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 2 shows the post body. capturedFirst is CreatePostState, capturedThird clears
            // the selected comic and capturedSecond is the reason callback.
            2 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -222319035,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.community.CreatePostScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CreatePostScreen.kt:302)",
                            )
                        }
                        val state = capturedFirst as CreatePostState
                        val onClearSelectedComic = capturedThird as () -> Unit
                        val onReasonChange = capturedSecond as (String) -> Unit
                        // Only the selected comic and the residual notice are forwarded from the
                        // state.
                        CreatePostBody(
                            state.selectedComic,
                            state.residualNotice,
                            onClearSelectedComic,
                            onReasonChange,
                            `$composer`,
                            0,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 3 shows one home module. capturedFirst is the HomeContentState module,
            // capturedSecond the topic click handler and capturedThird the tag click callback.
            3 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    // Both casts run before the skip check. The handler is only required to be a
                    // one-argument function here.
                    val onTopicClick = capturedSecond as Function1<*, *>
                    val module = capturedFirst as HomeContentState
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -470597970,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.home.HomeContentList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:302)",
                            )
                        }
                        `$composer`.startReplaceGroup(-1633490746)
                        // Uses a non-short-circuit or so that both checks always run. Each one
                        // reads and writes its own slot, and skipping the second would shift every
                        // slot after it. changedInstance compares the module by reference.
                        val changed = `$composer`.changed(onTopicClick) or `$composer`.changedInstance(module)
                        var remembered = `$composer`.rememberedValue()
                        if (changed || remembered === Composer.Empty) {
                            // The module click action is built by CapturedAction with code 26 from
                            // onTopicClick and module. It is rebuilt whenever either key changes,
                            // and is cast to a no-argument action below.
                            remembered = CapturedAction(26, onTopicClick, module)
                            `$composer`.updateRememberedValue(remembered)
                        }
                        val onModuleClick = remembered as () -> Unit
                        `$composer`.endReplaceGroup()
                        val onTagClick = capturedThird as (String) -> Unit
                        // The module, the remembered click action and the tag callback from
                        // capturedThird are passed together.
                        homeModuleSection(module, onModuleClick, onTagClick, `$composer`, 0)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 4 shows the invitation code input. capturedFirst is InvitationCodeState,
            // capturedSecond the code change callback and capturedThird the continue action.
            4 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    val state = capturedFirst as InvitationCodeState
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                562454795,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.invite.InvitationCodeContent.<anonymous>.<anonymous>.<anonymous> (InvitationCodeScreen.kt:184)",
                            )
                        }
                        // code, submitting and loading are read once and reused in the derived
                        // flags below.
                        val code = state.code
                        val submitting = state.submitting
                        val loading = state.loading
                        val onCodeChange = capturedSecond as (String) -> Unit
                        val onContinue = capturedThird as () -> Unit
                        // The second argument is the inline hint, shown only for lengths 1 to 7.
                        // "" gives null and "1234" gives the eight-digit message. The fifth
                        // enables continue only at length 8, when not yet submitted, loading or
                        // submitting. The sixth enables input only while neither loading nor
                        // submitting.
                        InvitationInputCard(
                            code,
                            if (code.length > 0 && code.length < 8) "邀请码需要 8 位数字" else null,
                            state.codeError,
                            state.loading,
                            state.code.length == 8 && !state.submitted && !loading && !submitting,
                            !submitting && !loading,
                            onCodeChange,
                            onContinue,
                            null,
                            `$composer`,
                            0,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 5 shows the invite code card. capturedFirst is InviteState, capturedSecond the
            // copy handler and capturedThird the share action.
            5 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    val copyCode = capturedSecond as Function1<*, *>
                    val state = capturedFirst as InviteState
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -93633255,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.invite.InviteContent.<anonymous>.<anonymous>.<anonymous> (InviteScreen.kt:236)",
                            )
                        }
                        val code = state.code
                        `$composer`.startReplaceGroup(-1633490746)
                        // Both keys are always evaluated so that their slots stay aligned. The
                        // state is compared by reference through changedInstance.
                        val changed = `$composer`.changed(copyCode) or `$composer`.changedInstance(state)
                        var remembered = `$composer`.rememberedValue()
                        if (changed || remembered === Composer.Empty) {
                            // The copy action is built by CapturedAction with code 27 from the
                            // copy handler and the state. A new InviteState instance therefore
                            // produces a new action.
                            remembered = CapturedAction(27, copyCode, state)
                            `$composer`.updateRememberedValue(remembered)
                        }
                        val onCopyCode = remembered as () -> Unit
                        `$composer`.endReplaceGroup()
                        val shareCode = capturedThird as () -> Unit
                        // The null fills the card's remaining optional parameter.
                        InviteCodeCard(code, onCopyCode, shareCode, null, `$composer`, 0)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 6 shows the invite stats card. capturedFirst is InviteState, capturedSecond an
            // untyped handler and capturedThird the list's LazyListState.
            6 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    val listState = capturedThird as LazyListState
                    // The handler is never cast here. It is only used as a remember key and passed
                    // to CapturedAction.
                    val handler = capturedSecond
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -340375280,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.invite.InviteContent.<anonymous>.<anonymous>.<anonymous> (InviteScreen.kt:244)",
                            )
                        }
                        val state = capturedFirst as InviteState
                        `$composer`.startReplaceGroup(-1633490746)
                        // The untyped handler is compared by reference, while the list state goes
                        // through changed, which compares by equality.
                        val changed = `$composer`.changedInstance(handler) or `$composer`.changed(listState)
                        var remembered = `$composer`.rememberedValue()
                        if (changed || remembered === Composer.Empty) {
                            // The records action is built by CapturedAction with code 28 from the
                            // handler and the list state.
                            remembered = CapturedAction(28, handler, listState)
                            `$composer`.updateRememberedValue(remembered)
                        }
                        val onOpenRecords = remembered as () -> Unit
                        `$composer`.endReplaceGroup()
                        // The whole InviteState is passed, unlike kind 5, which passes only its
                        // code.
                        InviteStatsCard(state, onOpenRecords, null, `$composer`, 0)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 7 shows the reward step of the rules dialog. capturedThird is the reward text,
            // which must be a non-null String, and capturedSecond is the friend's optional reward
            // text.
            7 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    val readyText = capturedThird as String
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -2106719518,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.invite.InviteRulesDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (InviteScreen.kt:1058)",
                            )
                        }
                        // The state may be null. A null state fails both readGoalEnabled checks
                        // and yields the generic award title and the generic rule sentence.
                        val state = capturedFirst as InviteState?
                        val awardName = if (state?.readGoalEnabled == true) "阅读达标后发奖" else "邀请成功后领奖"
                        val detail =
                            if (state?.readGoalEnabled == true) {
                                // capturedSecond is cast only when friendRewardShown is set, so in
                                // every other case its content is never read.
                                val readPlan = if (state.friendRewardShown) capturedSecond as String? else null
                                // With the read goal on, friendRewardShown true and a non-null
                                // plan, the detail names both rewards. If either condition fails,
                                // it falls back to the auto-grant sentence that names only
                                // readyText.
                                if (state.friendRewardShown && readPlan != null) {
                                    "你获得 $readyText，好友获得 $readPlan"
                                } else {
                                    "好友达到阅读要求后自动发放 $readyText"
                                }
                            } else {
                                "奖励按当前邀请规则发放"
                            }
                        // The composer here comes before the title and detail, in the order
                        // InviteStepRow declares them. The numbers 3 and 6 are passed through
                        // unchanged.
                        InviteStepRow(3, 6, `$composer`, null, awardName, detail)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 8 lays out topic tag chips. capturedFirst is the list of tags to show,
            // capturedSecond the selected tags and capturedThird the per-tag callback.
            8 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                755963286,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.community.TopicTagPickerSheet.<anonymous>.<anonymous>.<anonymous> (PublishTopicScreen.kt:596)",
                            )
                        }
                        val pendingTopicTags = capturedFirst as List<String>
                        val it = capturedSecond as List<String>
                        val onDismiss = capturedThird as (String) -> Unit
                        // Emits one FilterChip per tag, in list order. An empty list emits
                        // nothing, and a repeated tag emits a repeated chip. Each iteration opens
                        // its own replace group under the same key, and groups are matched by
                        // position, so each chip keeps its own remembered click action.
                        for (tag in pendingTopicTags) {
                            // Selection is a linear contains check against the second list, so a
                            // tag counts as selected if it appears there at least once.
                            val selected = it.contains(tag)
                            `$composer`.startReplaceGroup(-1633490746)
                            // The click action is rebuilt when the callback or the tag at this
                            // position changes, and both keys are always evaluated.
                            val changed = `$composer`.changed(onDismiss) or `$composer`.changed(tag)
                            var remembered = `$composer`.rememberedValue()
                            if (changed || remembered === Composer.Empty) {
                                // Clicking a chip passes its own tag string to the callback in
                                // capturedThird.
                                remembered = { onDismiss(tag) }
                                `$composer`.updateRememberedValue(remembered)
                            }
                            val onClick = remembered as () -> Unit
                            `$composer`.endReplaceGroup()
                            // The label is a remembered composable wrapper around
                            // FilterChipLabel(tag). The keyed wrapper persists in the composition
                            // while its block is replaced on each run.
                            FilterChip(
                                selected,
                                onClick,
                                rememberComposableLambda(-579562925, true, FilterChipLabel(tag), `$composer`, 54)
                                    as (Composer, Int) -> Unit,
                                null,
                                false,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                `$composer`,
                                0x180,
                                0,
                                4088,
                            )
                        }
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 9 shows the push settings summary. capturedFirst is PushSettingsUiState,
            // capturedThird the save action and capturedSecond the master change action.
            9 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -935404627,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.settings.PushSettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PushSettingsScreen.kt:189)",
                            )
                        }
                        val state = capturedFirst as PushSettingsUiState
                        val onSave = capturedThird as () -> Unit
                        val onMasterChange = capturedSecond as () -> Unit
                        // The two actions are passed in save-then-master order, and the null fills
                        // the optional parameter.
                        PushSettingsSummary(state, onSave, onMasterChange, null, `$composer`, 0)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 10 shows the account block of the settings screen. capturedFirst is
            // SettingsState, capturedThird the logout dialog action and capturedSecond the
            // delete-account action.
            10 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -849404239,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.settings.SettingsContent.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:239)",
                            )
                        }
                        val state = capturedFirst as SettingsState
                        val onShowLogoutDialog = capturedThird as () -> Unit
                        val onDeleteAccount = capturedSecond as () -> Unit
                        // The section content is a tracked, remembered composable wrapper. The
                        // same wrapper stays under its key while its block is replaced with a
                        // fresh AccountSettingsContent built from the current state and actions.
                        SettingsSection(
                            "账号",
                            null,
                            rememberComposableLambda(
                                1793950860,
                                true,
                                AccountSettingsContent(state, onShowLogoutDialog, onDeleteAccount),
                                `$composer`,
                                54,
                            ),
                            `$composer`,
                            0x186,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 11 fills the shelf group dropdown. capturedFirst is the group change callback,
            // capturedSecond the menu visibility state and capturedThird the currently selected
            // group.
            11 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1123961710,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.shelf.ShelfGroupBar.<anonymous>.<anonymous>.<anonymous> (ShelfComponents.kt:172)",
                            )
                        }
                        // The item list comes from ShelfGroupType.all, not from a captured value,
                        // so the menu always lists that fixed set in its order.
                        val groups = ShelfGroupType.all
                        val onGroupChange = capturedFirst as (ShelfGroupType) -> Unit
                        val group = capturedThird as ShelfGroupType
                        val showGroupMenu = capturedSecond as MutableState<Boolean>
                        // One menu item is emitted per group type. Each gets a label and an icon
                        // built from both the item and the current group, plus its own remembered
                        // click action.
                        for (item in groups) {
                            val text =
                                rememberComposableLambda(-1598997361, true, ShelfGroupLabel(item, group), `$composer`, 54)
                            `$composer`.startReplaceGroup(-1746271574)
                            // The key uses the item's ordinal, an Int, alongside the callback. The
                            // action is rebuilt when the entry at a position changes or when the
                            // callback changes.
                            val changed = `$composer`.changed(onGroupChange) or `$composer`.changed(item.ordinal)
                            var remembered = `$composer`.rememberedValue()
                            if (changed || remembered === Composer.Empty) {
                                // The callback receives the chosen group first, and only then is
                                // the menu hidden, so the change is reported even though the menu
                                // closes in the same call.
                                remembered = {
                                    onGroupChange(item)
                                    showGroupMenu.value = false
                                }
                                `$composer`.updateRememberedValue(remembered)
                            }
                            val onClick = remembered as () -> Unit
                            `$composer`.endReplaceGroup()
                            // The cast turns the remembered wrapper into the plain composable
                            // function type that DropdownMenuItem takes.
                            DropdownMenuItem(
                                text as (Composer, Int) -> Unit,
                                onClick,
                                null,
                                rememberComposableLambda(899794322, true, ShelfGroupIcon(item, group), `$composer`, 54)
                                    as (Composer, Int) -> Unit,
                                null,
                                false,
                                null,
                                null,
                                null,
                                `$composer`,
                                3078,
                                500,
                            )
                        }
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 12 builds the shelf more menu with two entries. capturedFirst is the move
            // action, capturedSecond the menu visibility state and capturedThird the mark-all-read
            // action.
            12 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    val onMove = capturedFirst as () -> Unit
                    val showMoreMenu = capturedSecond as MutableState<Boolean>
                    val onMarkAllRead = capturedThird as () -> Unit
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1671514387,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.shelf.ShelfGroupManagerRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ShelfComponents.kt:725)",
                            )
                        }
                        // Labels and icons come from ShelfDialogSlots, not from captured values.
                        val firstLabel = ShelfDialogSlots.firstItemLabel
                        `$composer`.startReplaceGroup(-1633490746)
                        // The mark-all-read click is rebuilt only when onMarkAllRead changes.
                        val changed = `$composer`.changed(onMarkAllRead)
                        var remembered = `$composer`.rememberedValue()
                        if (changed || remembered === Composer.Empty) {
                            // Runs the action, then hides the menu.
                            remembered = {
                                onMarkAllRead()
                                showMoreMenu.value = false
                            }
                            `$composer`.updateRememberedValue(remembered)
                        }
                        val onMarkAllReadClick = remembered as () -> Unit
                        `$composer`.endReplaceGroup()
                        DropdownMenuItem(
                            firstLabel as (Composer, Int) -> Unit,
                            onMarkAllReadClick,
                            null,
                            ShelfDialogSlots.firstItemIcon as (Composer, Int) -> Unit,
                            null,
                            false,
                            null,
                            null,
                            null,
                            `$composer`,
                            3078,
                            500,
                        )
                        val secondLabel = ShelfDialogSlots.secondItemLabel
                        // This second group reuses the same key. Sibling groups are told apart by
                        // their order, so the two entries must not be reordered without moving
                        // their groups with them.
                        `$composer`.startReplaceGroup(-1633490746)
                        val changedMove = `$composer`.changed(onMove)
                        var rememberedMove = `$composer`.rememberedValue()
                        if (changedMove || rememberedMove === Composer.Empty) {
                            // Runs the move action, then hides the menu, just like the first
                            // entry.
                            rememberedMove = {
                                onMove()
                                showMoreMenu.value = false
                            }
                            `$composer`.updateRememberedValue(rememberedMove)
                        }
                        val onMoveClick = rememberedMove as () -> Unit
                        `$composer`.endReplaceGroup()
                        // The second entry has the same shape as the first, with the move label
                        // and icon from ShelfDialogSlots.
                        DropdownMenuItem(
                            secondLabel as (Composer, Int) -> Unit,
                            onMoveClick,
                            null,
                            ShelfDialogSlots.secondItemIcon as (Composer, Int) -> Unit,
                            null,
                            false,
                            null,
                            null,
                            null,
                            `$composer`,
                            3078,
                            500,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 13 lists a topic's association rows. capturedFirst is the Topic, capturedSecond
            // the external-open action and capturedThird the comic tab action.
            13 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    val onOpenExternal = capturedSecond as () -> Unit
                    val topic = capturedFirst as Topic
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1890430537,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.community.TopicAssociations.<anonymous> (TopicDetailHeader.kt:190)",
                            )
                        }
                        // The conditional row gets its own replace group. When the count moves
                        // between zero and positive, the row is inserted or removed inside that
                        // group without shifting the slots that follow.
                        `$composer`.startReplaceGroup(-67419706)
                        val relatedComicCount = topic.relatedComicCount
                        // For a count of 3, the row label embeds the number 3 and opens the comic
                        // tab. A count of 0 or less emits no row.
                        if (relatedComicCount > 0) {
                            // capturedThird is cast only when the row is shown, so its type
                            // matters only when there are related comics.
                            val onNavigateToComicTab = capturedThird as () -> Unit
                            AssociationRow("查看 $relatedComicCount 部关联漫画", onNavigateToComicTab, `$composer`, 0)
                        }
                        `$composer`.endReplaceGroup()
                        `$composer`.startReplaceGroup(-67415431)
                        // Unsupported works and unsupported audio each get a fixed-label row. Both
                        // open the same external-open action from capturedSecond.
                        if (topic.unsupportedWorkCount > 0) {
                            AssociationRow("暂不支持的作品关联", onOpenExternal, `$composer`, 6)
                        }
                        `$composer`.endReplaceGroup()
                        // This row is shown only when the audio count is positive.
                        if (topic.unsupportedAudioCount > 0) {
                            AssociationRow("暂不支持的音频关联", onOpenExternal, `$composer`, 6)
                        }
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            // Kind 14 shows the topic detail item list. capturedFirst is the Topic, capturedSecond
            // a SlotState and capturedThird the item click callback.
            14 ->
                {
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                113516237,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.community.TopicDetailList.<anonymous>.<anonymous>.<anonymous> (TopicDetailScreen.kt:446)",
                            )
                        }
                        val topic = capturedFirst as Topic
                        val isTopicLoggedIn = capturedSecond as SlotState
                        val it = capturedThird as (TopicRelatedItem) -> Unit
                        // The SlotState's current value is read during composition, so a change to
                        // it re-runs this list.
                        TopicDetailListContent(topic.items, isTopicLoggedIn.value, it, `$composer`, 0)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            else ->
                {
                    // The default branch builds the topic detail top bar. capturedFirst is a
                    // SlotState, capturedSecond the more-menu flag state and capturedThird the
                    // back action.
                    val `$composer` = p2 as Composer
                    val `$changed` = p3 as Int
                    val isTopicLoggedIn = capturedFirst as SlotState
                    if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                        `$composer`.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1540372049,
                                `$changed`,
                                -1,
                                "com.sybevel.compose.ui.screens.community.TopicDetailScreen.<anonymous>.<anonymous> (TopicDetailScreen.kt:234)",
                            )
                        }
                        val onBack = capturedThird as () -> Unit
                        // The last two numbers are the changed flags and a defaults mask. For
                        // IconButton's parameter order, 30 = 2+4+8+16 marks the modifier, enabled,
                        // colors and interaction source as defaulted. The false passed here is
                        // therefore replaced by the default enabled value.
                        IconButton(
                            onBack,
                            null,
                            false,
                            null,
                            null,
                            TopicDetailSlots.backIcon as (Composer, Int) -> Unit,
                            `$composer`,
                            196608,
                            30,
                        )
                        `$composer`.startReplaceGroup(-1633490746)
                        // The more action is rebuilt only when the SlotState instance changes by
                        // reference.
                        val changed = `$composer`.changedInstance(isTopicLoggedIn)
                        val showMoreMenu = capturedSecond as MutableState<Boolean>
                        var remembered = `$composer`.rememberedValue()
                        if (changed || remembered === Composer.Empty) {
                            // Opening only sets the flag to true. Closing the menu is left to
                            // whatever else reads that flag.
                            remembered = { showMoreMenu.value = true }
                            `$composer`.updateRememberedValue(remembered)
                        }
                        val onMore = remembered as () -> Unit
                        `$composer`.endReplaceGroup()
                        // The mask 26 = 2+8+16 leaves enabled undefaulted, so the button is
                        // enabled only when the SlotState's detail is non-null. A null detail
                        // leaves it disabled.
                        IconButton(
                            onMore,
                            null,
                            isTopicLoggedIn.detail != null,
                            null,
                            null,
                            TopicDetailSlots.moreIcon as (Composer, Int) -> Unit,
                            `$composer`,
                            196608,
                            26,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
        }
    }
}
