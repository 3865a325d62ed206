/*
 * Implements one Function1 whose behaviour is chosen by the integer kind. The captured target and
 * the call argument p1 are cast to the types the chosen branch expects. A branch either returns a
 * computed value or performs side effects and falls through to return Unit. The branches build
 * lazy-list item keys, react to a RefreshReason in several view models, create DisposableEffect
 * dispose handles, fill semantics and serial-descriptor builders, or forward to library helpers.
 * An instance holds nothing but target and kind, so any state a branch changes lives in the target
 * object.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.room.AmbiguousColumnResolver
import androidx.room.CoroutinesRoom
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import com.sybevel.compose.ui.screens.comic.ComicDetailViewModel
import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel
import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import com.sybevel.compose.ui.screens.community.ComicPostsViewModel
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel
import com.sybevel.compose.ui.screens.community.`CommunityAccessHostKt$communityAccountCapability$lambda$9$lambda$8$$inlined$onDispose$1`
import com.sybevel.compose.ui.screens.community.CommunityAccessViewModel
import com.sybevel.compose.ui.screens.community.CommunityViewModel
import com.sybevel.compose.ui.screens.community.PostDetailViewModel
import com.sybevel.compose.ui.screens.download.`DownloadSelectScreenKt$DownloadSelectRoute$lambda$10$lambda$9$$inlined$onDispose$1`
import com.sybevel.compose.ui.screens.message.MessageViewModel
import com.sybevel.compose.ui.screens.reader.`ComicReaderScreenKt$ComicReaderRoute$lambda$12$lambda$11$$inlined$onDispose$1`
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.NoWhenBranchMatchedException
import kotlin.Result
import kotlin.collections.AbstractCollection
import kotlin.collections.AbstractMap
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlin.text.`MatcherMatchResult$groups$1`
import kotlinx.coroutines.flow.update

// Merged lambda holder: [kind] selects the lambda body, [target] is its captured value.
class LambdaDispatcher(val target: Any?, val kind: Int) : Function1<Any?, Any?> {
    /**
     * Any kind outside 0..28 reaches the else branch, which treats target as a
     * PostDetailViewModel. If target or p1 does not match the types a branch expects, the cast
     * throws ClassCastException. Branches without their own return end at the final return Unit.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                return AbstractCollection.b(target as AbstractCollection<*>, p1)
            }
            1 -> {
                return AbstractMap.v12_m_001d735bd1dfce(target as AbstractMap<*, *>, p1 as Map.Entry<*, *>)
            }
            2 -> {
                return AmbiguousColumnResolver.v12_m_83f973e9773648(
                    target as Ref.ObjectRef<*>,
                    p1 as List<*>,
                )
            }
            3 -> {
                val container = target as AppContainer
                val reason = p1 as String

                // The reason is logged first and then recorded: the monitor's event count is
                // raised before the new SessionEvent is set, and the container-wide stats counter
                // is raised last.
                container.logger.log(reason)
                val monitor = container.sessionMonitor
                monitor.eventCount.incrementAndGet()
                monitor.events.value = SessionEvent(SessionMonitor.describe(reason))
                container.stats.count.incrementAndGet()
            }
            4 -> {
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.v12_m_9faee56b6c268e(
                    target as Locale,
                    p1 as SupportSQLiteDatabase,
                )
            }
            5 -> {
                val host = target as CategoryUiState
                val entry = p1 as ListEntry

                // Item keys combine the comic id with the list position, so an ItemEntry with id
                // 42 at index 3 gives "category-42-3". Ad keys use the ads slot key and the ad's
                // own index instead.
                return when (entry) {
                    is ItemEntry -> "category-${(entry.item as ComicItem).id}-${entry.index}"
                    is AdEntry -> "category-ad-${host.ads.slot.key}-${entry.ad.index}"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            6 -> {
                val vm = target as ComicCommentDetailViewModel
                val reason = p1 as RefreshReason

                // On account change the whole state is replaced by one holding only the current
                // user id and page 0, so nothing loaded for the previous account remains. Any
                // other reason keeps the state, and both paths then reload.
                if (reason == RefreshReason.AccountChanged) {
                    vm.state.update { current ->
                        ComicCommentDetailState(currentUserId = vm.userId, page = 0)
                    }
                }
                vm.reload()
            }
            7 -> {
                val vm = target as ComicDetailViewModel
                val reason = p1 as RefreshReason

                // Any running loadJob is stopped before the comment fields are cleared, and paging
                // restarts at 1 to match the page = 1 passed to loadComments below.
                vm.loadJob?.cancel()
                vm.commentPage = 1
                // All comment fields and selections are reset. The draft is cleared only when the
                // account changed; for other reasons the text the user typed survives the refresh.
                vm.state.update { current ->
                    current.copy(
                        comments = emptyList(),
                        commentTotal = 0,
                        isLoadingComments = false,
                        canLoadMoreComments = false,
                        commentError = null,
                        isSubmittingComment = false,
                        commentDraft = if (reason == RefreshReason.AccountChanged) "" else current.commentDraft,
                        selectedCommentIds = emptySet(),
                        imageBookmarkedCommentIds = emptySet(),
                    )
                }
                // Comments are reloaded here only when the detail load had succeeded.
                if (vm.state.value.loadError == null) {
                    vm.loadComments(page = 1, showErrors = false)
                }
            }
            8 -> {
                val host = target as ComicMoreUiState
                val entry = p1 as ListEntry

                // The host's type key is part of the key, so with type key "x", item id 7 at index
                // 0 gives "more-x-7-0".
                return when (entry) {
                    is ItemEntry -> "more-${host.type.key}-${(entry.item as MoreComicItem).id}-${entry.index}"
                    is AdEntry -> "more-ad-${host.ads.slot.key}-${entry.ad.index}"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            9 -> {
                val vm = target as ComicPostsViewModel
                // Every RefreshReason is handled alike here: the cast only checks the argument
                // type, then a load with refresh = false runs.
                p1 as RefreshReason

                vm.load(refresh = false)
            }
            10 -> {
                val host = target as ComicRankState
                val entry = p1 as ListEntry

                // The rankType and timeRange names are both in the key, so the same comic gets
                // different keys in different rankings. For names A and B, id 5 at index 2 gives
                // "rank-A-B-5-2".
                return when (entry) {
                    is ItemEntry -> "rank-${host.rankType.name}-${host.timeRange.name}-" +
                        "${(entry.item as RankComicItem).id}-${entry.index}"
                    is AdEntry -> "rank-ad-${host.ads.slot.key}-${entry.ad.index}"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            11 -> {
                val host = target as ReaderEffectHost
                p1 as DisposableEffectScope

                // The returned object is the dispose handle DisposableEffect keeps, built from the
                // host; the scope argument is only cast.
                return `ComicReaderScreenKt$ComicReaderRoute$lambda$12$lambda$11$$inlined$onDispose$1`(host)
            }
            12 -> {
                val vm = target as ComicReaderViewModel
                val resolved = p1 as Result<*>

                // The result's pages replace the current ones only when it succeeded with a
                // non-null pages list. A failure, or null pages, keeps the current list.
                // currentPageIndex is recomputed from whichever list is kept and the current
                // chapter id. errorMessage is null on success, so a successful result clears an
                // earlier error, and isLoadingPage is always set to false.
                vm.state.update { current ->
                    val resolvedPages = (resolved.getOrNull() as ChapterPages?)
                        ?.takeIf { pages -> pages.pages != null }
                        ?.pages
                        ?: current.pages
                    current.copy(
                        pages = resolvedPages,
                        currentPageIndex = vm.computePage(
                            pages = resolvedPages,
                            chapterId = current.chapterLink?.id,
                        ),
                        isLoadingPage = false,
                        errorMessage = resolved.exceptionOrNull()?.let { throwable ->
                            vm.errorMessage(throwable)
                        },
                    )
                }
            }
            13 -> {
                val host = target as SearchResultUiState
                val entry = p1 as ListEntry

                return when (entry) {
                    is ItemEntry -> "search-${(entry.item as ComicItem).id}-${entry.index}"
                    is AdEntry -> "search-ad-${host.ads.slot.key}-${entry.ad.index}"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            14 -> {
                val vm = target as CommentDetailViewModel
                val reason = p1 as RefreshReason

                // On account change, job is cancelled before the state is rebuilt from the view
                // model's id and comments. A load with refresh = false follows for every reason.
                if (reason == RefreshReason.AccountChanged) {
                    vm.job?.cancel()
                    vm.state.update { current ->
                        CommentDetailState(id = vm.id, message = vm.comments)
                    }
                }
                vm.load(refresh = false)
            }
            15 -> {
                val vm = target as CommentListViewModel
                val reason = p1 as RefreshReason

                // Only an account change resets the state to one carrying just the id; reload runs
                // for every reason.
                if (reason == RefreshReason.AccountChanged) {
                    vm.state.update { current ->
                        CommentListState(id = vm.id)
                    }
                }
                vm.reload()
            }
            16 -> {
                val host = target as CommunityAccessEnvironment
                p1 as DisposableEffectScope

                // The shared view model counts entries into this effect. On the entry that brings
                // count to 1, time is reset to 0L. The dispose handle returned is built from the
                // same host.
                val holder: CommunityAccessViewModel = host.viewModel
                holder.count++
                if (holder.count == 1) holder.time = 0L
                return `CommunityAccessHostKt$communityAccountCapability$lambda$9$lambda$8$$inlined$onDispose$1`(host)
            }
            17 -> {
                val host = target as FeedKeyHost
                val entry = p1 as FeedEntry

                // Post keys depend only on the post id. Ad keys combine the slot id, the ads page
                // and the ad index, so slot 3, page 2, index 1 gives "feed-ad-3-2-1".
                return when (entry) {
                    is FeedPostEntry -> "feed-post-${(entry.post as FeedPost).id}"
                    is FeedAdEntry -> {
                        val ads = host.ads
                        "feed-ad-" + ads.slot.id + "-" + ads.page + "-" + entry.ad.index
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            18 -> {
                val host = target as AccessibilityHost
                val receiver = p1 as SemanticsPropertyReceiver

                // The host's description is copied when the semantics block runs.
                receiver.contentDescription = host.contentDescription
            }
            19 -> {
                val vm = target as CommunityViewModel
                p1 as RefreshReason

                vm.load(refresh = false)
            }
            20 -> {
                return CoroutinesRoom.Companion.v12_m_001d735bd1dfce(
                    target as Callable<*>,
                    p1 as SQLiteConnection,
                )
            }
            21 -> {
                val handler = target as IoErrorHandler
                p1 as IOException

                // The exception object is discarded; only the handler's failed flag records that
                // an IOException occurred.
                handler.failed = true
            }
            22 -> {
                val host = target as DownloadSelectHost
                p1 as DisposableEffectScope

                return `DownloadSelectScreenKt$DownloadSelectRoute$lambda$10$lambda$9$$inlined$onDispose$1`(host)
            }
            23 -> {
                val host = target as FeedbackDetailHost
                val scope = p1 as LazyListScope

                // Items are added in a fixed order: status, user content, optional images, reply.
                // FeedbackDetailSection serves both the status item (selector 0) and the images
                // item (selector 1).
                scope.item(
                    key = "feedback-detail-status",
                    content = composableLambdaInstance(-748563162, true, FeedbackDetailSection(host, 0)),
                )
                scope.item(
                    key = "feedback-detail-user-content",
                    content = composableLambdaInstance(-793074531, true, FeedbackUserContent(host)),
                )
                // The images item exists only when there are images. Because every item has a
                // constant key, adding or removing it leaves the other items' keys unchanged.
                if (host.images.isNotEmpty()) {
                    scope.item(
                        key = "feedback-detail-images",
                        content = composableLambdaInstance(577715649, true, FeedbackDetailSection(host, 1)),
                    )
                }
                scope.item(
                    key = "feedback-detail-reply",
                    content = composableLambdaInstance(-1201098146, true, FeedbackReplyContent(host)),
                )
            }
            24 -> {
                return `MatcherMatchResult$groups$1`.c(target as `MatcherMatchResult$groups$1`, p1 as Int)
            }
            25 -> {
                val vm = target as MessageViewModel
                p1 as RefreshReason

                // Every existing loadCounts entry is set back to 1, keeping the same set of types.
                // The state is then rebuilt keeping only the selected type, and load runs. Every
                // reason is treated alike.
                vm.loadCounts.keys.forEach { type -> vm.loadCounts[type] = 1 }
                vm.state.update { current ->
                    MessageState(type = current.type)
                }
                vm.load()
            }
            26 -> {
                val holder = target as SerialDescriptorHost
                val builder = p1 as SerialDescriptorBuilder

                // Only the holder's annotations are copied onto the builder.
                builder.annotations = holder.annotations
            }
            27 -> {
                val holder = target as PolymorphicRegistry
                val i = p1 as Int

                // Entry i is described as "name: descriptor", using the same index into names and
                // get, so i must be valid for both.
                return "${holder.names[i]}: ${holder.get(i).descriptor()}"
            }
            28 -> {
                val holder = target as PolymorphicBaseSerializer
                val builder = p1 as SerialDescriptorBuilder

                BuiltinSerializers.serializer(String.Companion)
                // The descriptor gets two elements in this order: "type" as a string, then
                // "value". With base class Shape, the "value" descriptor is named
                // "kotlinx.serialization.Polymorphic<Shape>", has kind OPEN and no type
                // parameters.
                builder.element("type", PrimitiveDescriptors.STRING)
                builder.element(
                    "value",
                    Descriptors.build(
                        "kotlinx.serialization.Polymorphic<${holder.baseClass.simpleName}>",
                        DescriptorKinds.OPEN,
                        emptyArray<TypeDescriptor>(),
                    ),
                )
                // The holder's annotations are attached after both elements.
                builder.annotations = holder.annotations
            }
            else -> {
                // On account change, actionJob is cancelled and the state is reset to just the id
                // before the load with refresh = false that runs for every reason.
                val vm = target as PostDetailViewModel
                val reason = p1 as RefreshReason

                if (reason == RefreshReason.AccountChanged) {
                    vm.actionJob?.cancel()
                    vm.state.update { current -> PostDetailState(id = vm.id) }
                }
                vm.load(refresh = false)
            }
        }
        return Unit
    }
}
