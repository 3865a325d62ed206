package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

typealias PostId = String
typealias UserId = String
typealias ComicId = String
typealias TopicId = String

enum class CommunityTab(val label: String) {
    Topics("话题"),
    Latest("最新"),
    Hot("热门"),
}

/** The community topic list (bbs/index). */
data class CommunityState(
    val topics: List<TopicEvent>,
    val page: Int,
    val loading: Boolean,
    val hasMore: Boolean,
    val endReached: Boolean,
    val error: String?,
)

enum class FeedType { Home, Comic }

enum class ContentLoadState {
    Unknown, Loaded, Failed;

    fun isLoaded(): Boolean = this == Loaded
}

class FeedContentState(val loadState: ContentLoadState)

data class CacheKey(val value: String)

/** A typed reference to a piece of community content; ids are positive numbers. */
data class ContentRef(val type: String, val id: String) {
    companion object {
        fun parseOrNull(type: String, id: String?): ContentRef? =
            id?.trim()?.takeIf { (it.toLongOrNull() ?: 0L) > 0L }?.let { ContentRef(type, it) }
    }
}

data class CommunityFeedUiState(
    val title: String,
    val feedType: FeedType,
    val posts: List<CommunityPost>,
    val highlightedPostId: String?,
    val order: SortOrder,
    val page: Int,
    val hasMore: Boolean,
    val loading: Boolean,
    val refreshing: Boolean,
    val failed: Boolean,
    val pendingPostIds: Set<String>,
    val errorMessage: String?,
    val contentLoadState: ContentLoadState,
    val snapshot: CommunityPostAdResultSetSnapshot,
    val failedAdMediaKeys: Set<String>,
    val moreMenuPostId: String? = null,
) {
    val items: List<CommunityPost> get() = posts
    val error: String? get() = errorMessage
    val isLoading: Boolean get() = loading
    val isEmpty: Boolean get() = !loading && !failed && posts.isEmpty()
}

sealed interface CommunityFeedEvent {
    data class OpenPost(val postId: String, val originPostCount: Int = 0, val shouldShowReplies: Boolean = false, val initialLikeCount: Int = 0) : CommunityFeedEvent
    data class OpenUser(val userId: String) : CommunityFeedEvent
    data class OpenComic(val comicId: String) : CommunityFeedEvent
    data class OpenReport(val postId: String) : CommunityFeedEvent {
        val report: ForumReportSpec get() = ForumReportSpec(3, postId)
    }
    data object OpenLogin : CommunityFeedEvent
    data class Message(val text: String) : CommunityFeedEvent
    data object ReportCompleted : CommunityFeedEvent
    data object ShowLoginHint : CommunityFeedEvent
}

sealed interface CommunityFeedIntent {
    /** Narrows the feed to one topic's posts; null shows all. */
    data class SelectTopic(val topicId: TopicId?) : CommunityFeedIntent
}

/**
 * Ad result sets of a feed, one generation per cache key: switching the key starts a new
 * generation, so results and failed ad media of the old one no longer apply.
 */
class PagedResultHolder(private var key: CacheKey) {
    private var generation = 0L
    private val failed = LinkedHashSet<String>()

    fun snapshot() = CommunityPostAdResultSetSnapshot(key, generation)

    fun snapshotFor(newKey: CacheKey): CommunityPostAdResultSetSnapshot {
        key = newKey
        generation++
        failed.clear()
        return snapshot()
    }

    fun markAdMediaFailed(resultSet: CommunityPostAdResultSetSnapshot, position: Int): Boolean =
        resultSet == snapshot() && failed.add("${key.value}:$position")

    fun currentFailedAdMediaKeys(): Set<String> = failed.toSet()

    fun canApply(
        snapshot: CommunityPostAdResultSetSnapshot, page: Int, generation: Int, requestToken: Int,
        postCount: Int, loaded: Boolean, prefetch: Boolean, replace: Boolean,
    ): Boolean = snapshot == snapshot() && generation.toLong() == this.generation && requestToken >= 0 &&
        (replace || (page > 1 && postCount > 0)) && (loaded || !prefetch)
}

/** App-wide "something changed, reload" events (a post published, moderation done...). */
sealed interface AppRefreshEvent {
    data object PostsChanged : AppRefreshEvent
    data object TopicsChanged : AppRefreshEvent
    data object ModerationChanged : AppRefreshEvent
}

class RefreshBus {
    private val serial = AtomicLong()
    private val _events = MutableSharedFlow<Pair<Long, AppRefreshEvent>>(extraBufferCapacity = 16)
    val events: SharedFlow<Pair<Long, AppRefreshEvent>> = _events.asSharedFlow()
    val lastSerial: Long get() = serial.get()

    fun handleEvent(event: AppRefreshEvent) {
        _events.tryEmit(serial.incrementAndGet() to event)
    }

    fun post(event: AppRefreshEvent) = handleEvent(event)

    fun forwardEvent(event: AppRefreshEvent) = handleEvent(event)
}

/**
 * Fires when the signed-in user changes or a refresh event arrives; events posted before the
 * last [markHandled] are already served by that load and are skipped.
 */
class RefreshTrigger(private val bus: RefreshBus, private val session: SessionStore) : DataRepository() {
    @Volatile private var handledSerial = bus.lastSerial

    fun markHandled() {
        handledSerial = bus.lastSerial
    }

    fun reset() = markHandled()

    fun clear() = markHandled()

    override fun silence() = markHandled()

    // Its serial counts as handled before it is sent, as this trigger's collector may run inside the send.
    override fun postOwn(bus: RefreshBus, event: AppRefreshEvent) {
        handledSerial = bus.lastSerial + 1
        bus.handleEvent(event)
    }

    override fun subscribe(scope: CoroutineScope, block: () -> Unit) = observe(scope, block)

    fun observe(scope: CoroutineScope, block: () -> Unit) {
        scope.launch {
            var last: Any? = null
            var first = true
            session.userToken.collect { token ->
                if (!first && token != last) block()
                first = false
                last = token
            }
        }
        scope.launch { bus.events.collect { (serial, _) -> if (serial > handledSerial) block() } }
    }
}

fun refreshTriggerOf(bus: RefreshBus, session: SessionStore) = RefreshTrigger(bus, session)

class FeedPage(val posts: List<CommunityPost>, val hasMore: Boolean)

/** A page of the community feed (bbs/feed), or of one topic's posts (bbs/post) when a topic is chosen. */
suspend fun ForumApi.communityPosts(spec: CommunityFeedSpec, order: SortOrder, page: Int, topicId: String?): FeedPage {
    val result = if (topicId.isNullOrBlank()) fetchCommunityFeed(page, spec.comicId, order) else fetchPostList(page, topicId, order)
    return FeedPage(result.list.filterIsInstance<CommunityPost>(), result.hasMore)
}

/** Whether community content can be loaded at all: the topic index answers. */
suspend fun ForumApi.contentState(): FeedContentState =
    FeedContentState(if (runCatching { fetchIndexThreads(1) }.isSuccess) ContentLoadState.Loaded else ContentLoadState.Failed)
