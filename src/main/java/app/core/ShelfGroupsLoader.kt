/*
 * Runs one of four shelf coroutines as a resumable state machine chosen by stage: 0 collects the
 * view model's session state flow, 1 collects the session store's session flow, 2 reads the
 * session id and emits one of two toasts, and 3 loads the shelf groups into uiState. create builds
 * a fresh instance with the same view model and stage, and invoke runs it from label 0. Each
 * suspending call sets the next label first, so invokeSuspend can pick up where it left off when
 * resumed with that call's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.core

import com.sybevel.compose.ui.screens.shelf.ShelfViewModel
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class ShelfGroupsLoader(
    viewModel: ShelfViewModel,
    continuation: Continuation<Any?>,
    stage: Int,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    val viewModel: ShelfViewModel = viewModel
    val stage: Int = stage

    // Suspension point to resume from.
    var label: Int = 0

    /**
     * Each branch passes its own stage constant; any stage outside 0 to 2, negatives included,
     * becomes stage 3, which matches the else branch in invokeSuspend.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (stage) {
            0 -> ShelfGroupsLoader(viewModel, completion as Continuation<Any?>, 0)
            1 -> ShelfGroupsLoader(viewModel, completion as Continuation<Any?>, 1)
            2 -> ShelfGroupsLoader(viewModel, completion as Continuation<Any?>, 2)
            else -> ShelfGroupsLoader(viewModel, completion as Continuation<Any?>, 3)
        }
    }

    /**
     * Every invocation starts a new instance at label 0 with a Unit result, so repeated launches
     * never share label state.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        return (create(scope, continuation as Continuation<*>) as ShelfGroupsLoader).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (stage) {
            0 -> {
                // Label 1 means the collect call suspended and has now finished, so its result is
                // only checked for failure; any other nonzero label throws.
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val model = viewModel
                    val flow = model.sessionState.flow
                    val collector = ViewModelCollector(model, 15)
                    // The label is set before collecting so that a suspended collect resumes into
                    // the branch above.
                    label = 1
                    if (flow.collect(collector, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            1 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val model = viewModel
                    // This has the same shape as stage 0, but the session flow goes through
                    // FlowUtils.asFlow and is collected with a ViewModelAction.
                    val flow = FlowUtils.asFlow(model.sessionStore.sessionFlow)
                    val action = ViewModelAction(model, null, 15)
                    label = 1
                    if (FlowUtils.collect(flow, action, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            2 -> {
                val sessionId: Any?
                if (label != 0) {
                    // Labels 2 and 3 mark a finished toast emit; label 1 means loadSessionId has
                    // returned and its result is the session id.
                    if (label != 1) {
                        if (label != 2 && label != 3) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        result.getOrThrow()
                        return Unit
                    }
                    sessionId = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    sessionId = viewModel.sessionStore.loadSessionId(this)
                    if (sessionId === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                // Blank covers empty and whitespace-only ids, so "  " leads to ToastEventEmpty and
                // anything else leads to ToastEventFilled.
                if ((sessionId as CharSequence).isBlank()) {
                    label = 2
                    if (viewModel.events.emit(ToastEventEmpty, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                } else {
                    label = 3
                    if (viewModel.events.emit(ToastEventFilled, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            else -> {
                val model = viewModel
                val uiState = model.uiState
                // Label 2 means fetchGroups is resuming, so the session check and the loading flag
                // are skipped and the fetched result is read inside the try below.
                if (label != 2) {
                    val sessionId: Any?
                    if (label != 0) {
                        if (label != 1) {
                            // Label 3 is the end of the error toast emit.
                            if (label != 3) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                            result.getOrThrow()
                            return Unit
                        }
                        sessionId = result.getOrThrow()
                    } else {
                        result.getOrThrow()
                        label = 1
                        sessionId = model.sessionStore.loadSessionId(this)
                        if (sessionId === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    // Without a session the loader never fetches and gives both built-in groups a
                    // count of 0.
                    if ((sessionId as CharSequence).isBlank()) {
                        // Without a session only the built-in groups are shown.
                        while (true) {
                            // Read, copy and compareAndSet are retried until no other writer
                            // changed uiState in between; every later state change uses the same
                            // loop.
                            val value = uiState.value
                            if (uiState.compareAndSet(
                                    value,
                                    (value as ShelfUiState).copy(
                                        groups = listOf(
                                            ShelfGroup(0, true, -2, "all", "\u5168\u90e8"),
                                            ShelfGroup(0, true, -1, "0", "\u672a\u5206\u7ec4"),
                                        ),
                                        isLoading = false,
                                    ),
                                )
                            ) break
                        }
                        return Unit
                    }
                    // Loading is raised only once a non-blank session is known, and before
                    // fetching.
                    while (true) {
                        val value = uiState.value
                        if (uiState.compareAndSet(value, (value as ShelfUiState).copy(isLoading = true))) break
                    }
                }
                // Fetching and applying the result sit in the try, so a failure from fetchGroups,
                // including one delivered through getOrThrow on resume at label 2, becomes the
                // error handled after it; success returns from inside.
                val error: Throwable = try {
                    val groupsResult: Any?
                    if (label == 2) {
                        groupsResult = result.getOrThrow()
                    } else {
                        label = 2
                        groupsResult = model.groupRepository.fetchGroups(this)
                        if (groupsResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    val fetched = groupsResult as ShelfGroupsResult
                    CoroutineChecks.ensureActive(context)
                    var groups: Collection<ShelfGroup> = fetched.groups
                    // An empty fetched list is replaced by the two built-in groups, both carrying
                    // the current bookCount from uiState.
                    if (groups.isEmpty()) {
                        val bookCount = (uiState.value as ShelfUiState).bookCount
                        groups = listOf(
                            ShelfGroup(bookCount, true, -2, "all", "\u5168\u90e8"),
                            ShelfGroup(bookCount, true, -1, "0", "\u672a\u5206\u7ec4"),
                        )
                    }
                    val list = groups as List<ShelfGroup>
                    while (true) {
                        val value = uiState.value
                        val current = value as ShelfUiState
                        // Keep the selected group only if it still exists, else fall back to "all".
                        var selectedId: String? = current.selectedGroupId
                        // For example, a selected id "12" absent from the list becomes null and
                        // then "all"; a selection that was already null also ends up as "all".
                        if (list.none { it.id == selectedId }) {
                            selectedId = null
                        }
                        if (selectedId == null) {
                            selectedId = "all"
                        }
                        if (uiState.compareAndSet(
                                value,
                                current.copy(
                                    groups = list,
                                    selectedGroupId = selectedId,
                                    totalCount = fetched.totalCount,
                                    isLoading = false,
                                ),
                            )
                        ) break
                    }
                    return Unit
                } catch (e: Throwable) {
                    e
                }
                // Cancellation is rethrown as is, so the coroutine stops without clearing loading
                // or showing a toast.
                if (error is CancellationException) {
                    throw error
                }
                while (true) {
                    val value = uiState.value
                    if (uiState.compareAndSet(value, (value as ShelfUiState).copy(isLoading = false))) break
                }
                // The message joins a fixed text with the error through buildErrorMessage; label 3
                // lets a suspended emit resume into the early return above.
                val event = ToastEventMessage(
                    ShelfViewModel.buildErrorMessage(
                        "\u4e66\u67b6\u5206\u7ec4\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                        error,
                    ),
                )
                label = 3
                if (model.events.emit(event, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                return Unit
            }
        }
    }
}
