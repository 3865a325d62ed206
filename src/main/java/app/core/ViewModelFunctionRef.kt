/*
 * Turns one function reference object into a dispatcher for screen callbacks: the int kind picks
 * which view-model action invoke runs on the receiver, with the single argument cast to the type
 * that action expects. Most kinds check the argument, then rewrite the receiver's state in a
 * compareAndSet retry loop, launch a coroutine on the view model's viewModelScope through
 * CoroutineLauncher, or both. Several follow a state change with a refresh, reload or chapter
 * load. Kind 0 forwards to SessionStore.currentSession with the argument as its continuation, kind
 * 22 returns a Boolean, and every other kind returns Unit. The receiver must be the view model
 * type the chosen kind casts to.
 */
package app.core

import androidx.lifecycle.viewModelScope

import com.sybevel.compose.ui.screens.comic.ComicCategoryViewModel
import com.sybevel.compose.ui.screens.comic.ComicCustomViewModel
import com.sybevel.compose.ui.screens.comic.ComicDetailViewModel
import com.sybevel.compose.ui.screens.comic.ComicMoreViewModel
import com.sybevel.compose.ui.screens.comic.ComicRankViewModel
import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel
import com.sybevel.compose.ui.screens.community.ComicPostsViewModel

import java.util.Locale

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.math.roundToInt

/**
 * Extends FunctionReferenceImpl, so the reference reports the receiver, owner class, name and JVM
 * signature passed here. It is also a one-argument function type and carries the SuspendFunction
 * marker. kind is exposed as a JvmField and is the only value invoke switches on.
 */
class ViewModelFunctionRef(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any?, SuspendFunction {

    /**
     * Fixes arity at 1 and flags at 0 and derives the rest of the metadata from kind. Kinds 13 to
     * 23 map to the listed ComicDetailViewModel method and its JVM descriptor, and every other
     * kind reports SessionStore.currentSession.
     */
    constructor(receiver: Any?, kind: Int) : this(
        1,
        receiver,
        when (kind) {
            in 13..23 -> ComicDetailViewModel::class.java
            else -> SessionStore::class.java
        },
        when (kind) {
            13 -> "onChapterClick"
            14 -> "changeChapterSort"
            15 -> "onRecommendationClick"
            16 -> "onCommentDraftChange"
            // Kinds 17 and 18 report the same name and descriptor, matching invoke, where both
            // launch the same lambda with the same arguments.
            17 -> "onCommentClick"
            18 -> "onCommentClick"
            19 -> "onCommentLikeClick"
            20 -> "onCommentDeleteClick"
            21 -> "onCommentReportClick"
            22 -> "tryClaimDetailAdAttempt"
            23 -> "onScoreValueChange"
            else -> "currentSession"
        },
        when (kind) {
            // Descriptors use JVM notation: parameter types in parentheses, then the return type.
            // So (Z)Z takes and returns a boolean, and (F)V takes a float and returns void.
            13 -> "onChapterClick(Lcom/sybevel/compose/data/repository/ComicChapter;)V"
            14 -> "changeChapterSort(Lcom/sybevel/compose/data/repository/ChapterSort;)V"
            15 -> "onRecommendationClick(Lcom/sybevel/compose/data/repository/ComicRecommendation;)V"
            16 -> "onCommentDraftChange(Ljava/lang/String;)V"
            17 -> "onCommentClick(Lcom/sybevel/compose/data/repository/CommentItem;)V"
            18 -> "onCommentClick(Lcom/sybevel/compose/data/repository/CommentItem;)V"
            19 -> "onCommentLikeClick(Ljava/lang/String;)V"
            20 -> "onCommentDeleteClick(Ljava/lang/String;)V"
            21 -> "onCommentReportClick(Lcom/sybevel/compose/data/repository/CommentItem;)V"
            22 -> "tryClaimDetailAdAttempt(Z)Z"
            23 -> "onScoreValueChange(F)V"
            else -> "currentSession(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
        },
        0,
        kind,
    )

    /**
     * Each branch casts p1 and receiver before doing anything else, so a wrong argument or
     * receiver type fails with ClassCastException. Branches that reject their input still return
     * Unit.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // p1 is used as the Continuation, so the caller supplies the coroutine continuation.
            // The caller gets back either the session result or the suspension marker that suspend
            // calls return in this calling convention.
            0 -> (receiver as SessionStore).currentSession(p1 as Continuation<Any?>)

            1 -> {
                val comic = p1 as CategoryComic
                val viewModel = receiver as ComicCategoryViewModel
                // The picked comic is handled asynchronously in viewModelScope, so the work is
                // cancelled along with the view model. ViewModelSuspendLambda2 receives the comic,
                // the view model and the int 8.
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ViewModelSuspendLambda2(comic, viewModel, null, 8), 3)
                Unit
            }

            2 -> {
                val intValue = (p1 as Number).toInt()
                val viewModel = receiver as ComicCategoryViewModel
                val state = viewModel.state
                // When the requested id equals the current categoryId, nothing happens, including
                // the refresh.
                if (intValue != (state.value as CategoryUiState).categoryId) {
                    // Retry loop: each pass re-reads state.value and builds the copy from it.
                    // compareAndSet succeeds only if nothing replaced that value in between, so a
                    // concurrent update is never overwritten by a stale copy.
                    do {
                        val value = state.value
                        val current = value as CategoryUiState
                        // Negative ids are clamped, so an input of -4 stores categoryId 0.
                        val categoryId = intValue.coerceAtLeast(0)
                    } while (!state.compareAndSet(
                            value,
                            viewModel.withDerivedState(CategoryUiState.copyWith(current, null, null, categoryId,
                                null, 0, 0, null, null, 0, false, false, false, false, null, null, null, null, 262135))
                        )
                    )
                    // Refresh is issued only after the new category has been committed to state.
                    viewModel.refresh(false)
                }
                Unit
            }

            3 -> {
                val s = p1 as String
                val viewModel = receiver as ComicCategoryViewModel
                // Input is normalized before the comparison, so "  Action " becomes "action".
                // Lowercasing uses Locale.ROOT, so the result does not depend on the device
                // locale.
                val themeKey = s.trim().lowercase(Locale.ROOT)
                val state = viewModel.state
                if (themeKey != (state.value as CategoryUiState).themeKey) {
                    // A key that is empty after trimming skips the membership check and is stored
                    // as is.
                    if (themeKey.length > 0) {
                        // A non-empty key is only accepted when it is one of the listed themes
                        val themes = (state.value as CategoryUiState).themes as Iterable<*>
                        // While the themes list is empty, every non-empty key is rejected without
                        // changing state.
                        if (themes is Collection<*> && themes.isEmpty()) {
                            return Unit
                        }
                        // Example: the key horror, checked against themes whose keys are romance
                        // and comedy, returns here and leaves state untouched with no refresh.
                        if (themes.none { (it as CategoryTheme).key == themeKey }) {
                            return Unit
                        }
                    }
                    // Same retry pattern as the category branch; each pass builds the copy from
                    // the freshly read value.
                    do {
                        val value = state.value
                    } while (!state.compareAndSet(
                            value,
                            viewModel.withDerivedState(CategoryUiState.copyWith(value as CategoryUiState, null, null, 0,
                                themeKey, 0, 0, null, null, 0, false, false, false, false, null, null, null, null, 262127))
                        )
                    )
                    // Refresh follows only an accepted theme change.
                    viewModel.refresh(false)
                }
                Unit
            }

            4 -> {
                val intValue = (p1 as Number).toInt()
                val viewModel = receiver as ComicCategoryViewModel
                val state = viewModel.state
                if (intValue != (state.value as CategoryUiState).stateFilter) {
                    do {
                        val value = state.value
                        val current = value as CategoryUiState
                        // Clamped to 0..2: an input of 7 stores 2, and -1 stores 0.
                        val stateFilter = intValue.coerceIn(0, 2)
                    } while (!state.compareAndSet(
                            value,
                            viewModel.withDerivedState(CategoryUiState.copyWith(current, null, null, 0, null,
                                stateFilter, 0, null, null, 0, false, false, false, false, null, null, null, null, 262111))
                        )
                    )
                    viewModel.refresh(false)
                }
                Unit
            }

            5 -> {
                val intValue = (p1 as Number).toInt()
                val viewModel = receiver as ComicCategoryViewModel
                val state = viewModel.state
                if (intValue != (state.value as CategoryUiState).payFilter) {
                    do {
                        val value = state.value
                        val current = value as CategoryUiState
                        // Clamped to 0..3: an input of 9 stores 3, and -2 stores 0.
                        val payFilter = intValue.coerceIn(0, 3)
                    } while (!state.compareAndSet(
                            value,
                            viewModel.withDerivedState(CategoryUiState.copyWith(current, null, null, 0, null, 0,
                                payFilter, null, null, 0, false, false, false, false, null, null, null, null, 262079))
                        )
                    )
                    viewModel.refresh(false)
                }
                Unit
            }

            6 -> {
                val sortMode = p1 as ComicSortOption
                val viewModel = receiver as ComicCategoryViewModel
                val state = viewModel.state
                // Sort options are compared by equality, so picking the current one does nothing.
                if (sortMode != (state.value as CategoryUiState).sortMode) {
                    do {
                        val value = state.value
                        val current = value as CategoryUiState
                    } while (!state.compareAndSet(
                            value,
                            viewModel.withDerivedState(CategoryUiState.copyWith(current, null, null, 0, null, 0, 0,
                                sortMode, null, 0, false, false, false, false, null, null, null, null, 262015))
                        )
                    )
                    // Refresh runs only after the new sort mode has been committed.
                    viewModel.refresh(false)
                }
                Unit
            }

            7 -> {
                val replyId = p1 as String
                val viewModel = receiver as ComicCommentDetailViewModel
                // Blank ids, including whitespace-only ones, are dropped without calling the view
                // model.
                if (!replyId.isBlank()) {
                    viewModel.toggleLike(replyId, false)
                }
                Unit
            }

            8 -> {
                val reply = p1 as CommentItem
                val viewModel = receiver as ComicCommentDetailViewModel
                // Only the reply id is passed to the launched work; the rest of the item is not.
                val replyId = reply.id
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                    CommentDetailSuspendLambda(viewModel, replyId, null, 0), 3)
                Unit
            }

            9 -> {
                val replyId = p1 as String
                val viewModel = receiver as ComicCommentDetailViewModel
                // Same blank-id guard as the like branch; a non-blank id goes straight to
                // deleteReply with false.
                if (!replyId.isBlank()) {
                    viewModel.deleteReply(replyId, false)
                }
                Unit
            }

            10 -> {
                val reply = p1 as CommentItem
                val viewModel = receiver as ComicCommentDetailViewModel
                // A reply without an author id cannot become a reply target. A message is shown
                // instead and state is left alone.
                if (reply.authorId.isBlank()) {
                    viewModel.showMessage("\u56de\u590d\u4fe1\u606f\u4e0d\u5b8c\u6574\uff0c\u6682\u65f6\u65e0\u6cd5\u56de\u590d")
                } else {
                    val state = viewModel.state
                    do {
                        val value = state.value
                        val current = value as CommentDetailUiState
                        val targetId = reply.authorId
                        // A blank nickname falls back to a fixed label before the ReplyTarget is
                        // built.
                        var nickname = reply.nickname
                        if (nickname.isBlank()) {
                            nickname = "\u7528\u6237"
                        }
                    } while (!state.compareAndSet(
                            value,
                            CommentDetailUiState.copyWith(current, null, null, 0, 0, false, false, false, false, null,
                                null, null, ReplyTarget(targetId, nickname, false), null, null, 20479)
                        )
                    )
                }
                Unit
            }

            11 -> {
                val text = p1 as String
                val viewModel = receiver as ComicCommentDetailViewModel
                val state = viewModel.state
                // The draft is capped at 200 characters. A 250-character input keeps its first 200
                // and sets a truncation notice. An input of exactly 200 keeps everything and
                // passes null for the notice.
                do {
                    val value = state.value
                } while (!state.compareAndSet(
                        value,
                        CommentDetailUiState.copyWith(value as CommentDetailUiState, null, null, 0, 0, false, false,
                            false, false, null, null, text.take(200), null,
                            if (text.length > 200) "\u56de\u590d\u6700\u591a 200 \u5b57\uff0c\u5df2\u81ea\u52a8\u622a\u65ad" else null,
                            null, 22527)
                    )
                )
                Unit
            }

            12 -> {
                val comic = p1 as TagHolder
                val viewModel = receiver as ComicCustomViewModel
                // Same launch pattern as the category pick, with the TagHolder and the int 9.
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ViewModelSuspendLambda2(comic, viewModel, null, 9), 3)
                Unit
            }

            13 -> {
                val chapter = p1 as ComicChapter
                val viewModel = receiver as ComicDetailViewModel
                // An unsupported chapter never starts the launch; it updates the notice state and
                // shows a toast.
                if (chapter.isUnsupported()) {
                    val state = viewModel.state
                    do {
                        val value = state.value
                        // The notice text replaces chapterNotice only when chapterNoticeEnabled is
                        // set; otherwise the current notice is written back unchanged.
                        val current = value as ComicDetailUiState
                    } while (!state.compareAndSet(
                            value,
                            ComicDetailUiState.copyWith(current, null, null, false, null, false, false, null, null,
                                false, false, null,
                                if (current.chapterNoticeEnabled) "\u8be5\u7ae0\u8282\u5f53\u524d\u6682\u4e0d\u652f\u6301\u9605\u8bfb" else current.chapterNotice,
                                null, 0, false, false, null, false, null, null, false, null, null, false, 0.0f, false,
                                null, 268433407)
                        )
                    )
                    // The toast is shown on every unsupported click, whether or not the notice was
                    // written.
                    viewModel.showToast("\u8be5\u7ae0\u8282\u5f53\u524d\u6682\u4e0d\u652f\u6301\u9605\u8bfb")
                } else {
                    // A supported chapter goes to ViewModelSuspendLambda2 with the view model
                    // first and the chapter second, the reverse of the other kinds that use this
                    // lambda, plus the int 11.
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ViewModelSuspendLambda2(viewModel, chapter, null, 11), 3)
                }
                Unit
            }

            14 -> {
                val sort = p1 as ChapterSort
                val viewModel = receiver as ComicDetailViewModel
                val state = viewModel.state
                val current = state.value as ComicDetailUiState
                // A click on the active sort is ignored, and so is any click while chaptersLoading
                // is true. So no new loadChapters call starts while that flag is set.
                if (current.chapterSort != sort && !current.chaptersLoading) {
                    // The page is reset before the state write and the load, because loadChapters
                    // is called with chapterPage and must start from page 1 of the new order.
                    viewModel.chapterPage = 1
                    do {
                        val value = state.value
                        val previous = value as ComicDetailUiState
                        // The old chapters are dropped in the same write that stores the new sort.
                        // So the list never shows entries from the previous order under the new
                        // sort.
                        val chapters = emptyList<Any?>()
                    } while (!state.compareAndSet(
                            value,
                            ComicDetailUiState.copyWith(previous, null, null, false, null, false, false, sort, chapters,
                                false, true, null, null, null, 0, false, false, null, false, null, null, false, null,
                                null, false, 0.0f, false, null, 268431679)
                        )
                    )
                    viewModel.loadChapters(viewModel.chapterPage, false)
                }
                Unit
            }

            15 -> {
                val item = p1 as ComicRecommendation
                val viewModel = receiver as ComicDetailViewModel
                val comicId = item.comicId
                // Blank ids are ignored, and so is the comic already on screen; only a different
                // comic triggers the launch.
                if (!comicId.isBlank() && comicId != (viewModel.state.value as ComicDetailUiState).comicId) {
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                        ComicDetailSuspendLambda(viewModel, comicId, null, 0), 3)
                }
                Unit
            }

            16 -> {
                val text = p1 as String
                val viewModel = receiver as ComicDetailViewModel
                val state = viewModel.state
                do {
                    val value = state.value
                } while (!state.compareAndSet(
                        value,
                        ComicDetailUiState.copyWith(value as ComicDetailUiState, null, null, false, null, false, false,
                            null, null, false, false, null, null, null, 0, false, false, null, false, text.take(200),
                            if (text.length > 200) "\u8bc4\u8bba\u6700\u591a 200 \u5b57\uff0c\u5df2\u81ea\u52a8\u622a\u65ad" else null,
                            false, null, null, false, 0.0f, false, null, 267649023)
                    )
                )
                Unit
            }

            17 -> {
                val comment = p1 as CommentItem
                val viewModel = receiver as ComicDetailViewModel
                // Kinds 17 and 18 both run this launch with the int 0; kind 21 uses the same
                // lambda with 1.
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, CommentItemSuspendLambda(viewModel, comment, null, 0), 3)
                Unit
            }

            18 -> {
                val comment = p1 as CommentItem
                val viewModel = receiver as ComicDetailViewModel
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, CommentItemSuspendLambda(viewModel, comment, null, 0), 3)
                Unit
            }

            19 -> {
                val commentId = p1 as String
                val viewModel = receiver as ComicDetailViewModel
                // An id already in likingCommentIds is skipped, so repeated taps launch nothing
                // while the id stays in that set.
                if (!commentId.isBlank() && !(viewModel.state.value as ComicDetailUiState).likingCommentIds.contains(commentId)) {
                    // The id is passed twice. The trailing 1 sets this call apart from the delete
                    // branch, which passes 0.
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                        CommentIdSuspendLambda(viewModel, commentId, commentId, null, 1), 3)
                }
                Unit
            }

            20 -> {
                val commentId = p1 as String
                val viewModel = receiver as ComicDetailViewModel
                // Same guard as the like branch, checked against deletingCommentIds.
                if (!commentId.isBlank() && !(viewModel.state.value as ComicDetailUiState).deletingCommentIds.contains(commentId)) {
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                        CommentIdSuspendLambda(viewModel, commentId, commentId, null, 0), 3)
                }
                Unit
            }

            21 -> {
                val comment = p1 as CommentItem
                val viewModel = receiver as ComicDetailViewModel
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, CommentItemSuspendLambda(viewModel, comment, null, 1), 3)
                Unit
            }

            22 -> {
                // Returns a Boolean instead of Unit: true means this call claimed the detail ad
                // attempt.
                val booleanValue = p1 as Boolean
                val viewModel = receiver as ComicDetailViewModel
                val current = viewModel.state.value as ComicDetailUiState
                val detail = current.detail
                val comic = if (detail != null) detail.comic else null
                // An ad attempt needs a fully loaded comic without errors
                val eligible = !current.loading && current.error == null &&
                    comic != null &&
                    !comic.id.isBlank() &&
                    !comic.title.isBlank()
                val gate = viewModel.adAttemptGate
                // A comic whose adPolicy is disabled never claims the gate, even when it is
                // otherwise eligible.
                val exempt = comic != null && comic.adPolicy.disabled
                // compareAndSet(false, true) succeeds only while claimed is still false. So for a
                // given gate at most one call gets true until claimed is set back to false. An
                // ineligible, exempt or false request returns false without touching claimed.
                if (eligible && !exempt && booleanValue) gate.claimed.compareAndSet(false, true) else false
            }

            23 -> {
                // The score snaps to the nearest half step within 0.5 to 5.0. For example, 3.3
                // doubles to 6.6, rounds to 7 and gives 3.5. Likewise 2.25 doubles to 4.5, rounds
                // up to 5 and gives 2.5. An input of 0.1 gives 0.0 and is raised to 0.5, and 7
                // gives 7.0 and is capped at 5.0.
                val floatValue = (p1 as Number).toFloat()
                val state = (receiver as ComicDetailViewModel).state
                // Score changes are ignored while a submission is in progress.
                if (!(state.value as ComicDetailUiState).scoreSubmitting) {
                    do {
                        val value = state.value
                    } while (!state.compareAndSet(
                            value,
                            ComicDetailUiState.copyWith(value as ComicDetailUiState, null, null, false, null, false,
                                false, null, null, false, false, null, null, null, 0, false, false, null, false, null,
                                null, false, null, null, false,
                                ((2 * floatValue).roundToInt() / 2.0f).coerceIn(0.5f, 5.0f),
                                false, null, 184549375)
                        )
                    )
                }
                Unit
            }

            24 -> {
                val comic = p1 as CategoryRef2
                val viewModel = receiver as ComicMoreViewModel
                // Same launch pattern, with a CategoryRef2 and the int 12.
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ViewModelSuspendLambda2(comic, viewModel, null, 12), 3)
                Unit
            }

            25 -> {
                val comic = p1 as CommunityRelatedComic
                val viewModel = receiver as ComicPostsViewModel
                // Same launch pattern on ComicPostsViewModel, with the int 13.
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ViewModelSuspendLambda2(comic, viewModel, null, 13), 3)
                Unit
            }

            26 -> {
                val comic = p1 as CommunityRelatedComic
                val viewModel = receiver as ComicPostsViewModel
                val comicId = comic.id
                // A blank id and an already-favorite comic each launch a message through
                // ComicPostsSuspendLambda with 1. An id already in favoritingIds does nothing.
                // Only the remaining case launches the favorite work with the id and 0.
                if (comicId.isBlank()) {
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                        ComicPostsSuspendLambda(viewModel,
                            "\u6f2b\u753b\u4fe1\u606f\u4e0d\u5b8c\u6574\uff0c\u6682\u65f6\u65e0\u6cd5\u6536\u85cf",
                            null, 1), 3)
                } else if (comic.isFavorite) {
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                        ComicPostsSuspendLambda(viewModel, "\u5df2\u6536\u85cf", null, 1), 3)
                } else if (!(viewModel.state.value as ComicPostsUiState).favoritingIds.contains(comicId)) {
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                        ComicPostsSuspendLambda(viewModel, comicId, null, 0), 3)
                }
                Unit
            }

            27 -> {
                val tab = p1 as ComicRankTab
                val viewModel = receiver as ComicRankViewModel
                val state = viewModel.state
                // A tab change keeps timeRange only for Popular and resets it to Month for every
                // other tab. The reload runs after the new state is committed.
                if (tab != (state.value as ComicRankUiState).tab) {
                    do {
                        val value = state.value
                        val current = value as ComicRankUiState
                    } while (!state.compareAndSet(
                            value,
                            viewModel.withDerivedState(ComicRankUiState.copyWith(current, tab,
                                if (tab == ComicRankTab.Popular) current.timeRange else ComicRankTimeRange.Month,
                                null, 0, false, false, false, null, null, null, 1020))
                        )
                    )
                    viewModel.reload()
                }
                Unit
            }

            28 -> {
                val timeRange = p1 as ComicRankTimeRange
                val viewModel = receiver as ComicRankViewModel
                val state = viewModel.state
                val current = state.value as ComicRankUiState
                // The time range can change only on the Popular tab. On other tabs the selection
                // is ignored, in line with the tab branch, which pins them to Month.
                if (current.tab == ComicRankTab.Popular && timeRange != current.timeRange) {
                    do {
                        val value = state.value
                    } while (!state.compareAndSet(
                            value,
                            viewModel.withDerivedState(ComicRankUiState.copyWith(value as ComicRankUiState, null,
                                timeRange, null, 0, false, false, false, null, null, null, 1021))
                        )
                    )
                    viewModel.reload()
                }
                Unit
            }

            else -> {
                // Every kind above 28, and any negative kind, lands here and expects a
                // ComicRankComic with a ComicRankViewModel receiver.
                val comic = p1 as ComicRankComic
                val viewModel = receiver as ComicRankViewModel
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ViewModelSuspendLambda2(comic, viewModel, null, 14), 3)
                Unit
            }
        }
    }
}
