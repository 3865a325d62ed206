/*
 * Builds suspendable tasks that run in a TaskScope and pick one of five jobs: caching a finished
 * image load in memory, showing either of two ads after readiness checks and a delay, loading a
 * detail by id while a search runs alongside it, and loading a user's home profile with its first
 * list page. ScopedTask holds one block and invokes it with the scope it is given. Its
 * constructors either wrap a job directly or go through taskBlock, which casts seven untyped
 * arguments by an integer kind. loadUserHome changes view-model state only through compare-and-set
 * retry loops, and uses a request-gate token to drop results from loads that a newer one has
 * replaced.
 */
package app.core

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.State
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

/**
 * A coroutine block run in a [TaskScope]; which work it does is chosen by the constructor used.
 */
class ScopedTask private constructor(
    private val block: suspend (TaskScope) -> Any?,
) : suspend (TaskScope) -> Any? {

    /**
     * Wraps loadUserHome; the scope passed at invoke time is not used.
     */
    constructor(viewModel: UserHomeViewModel) : this(block = { loadUserHome(viewModel) })

    /**
     * Positional form: the kind selects the job in taskBlock, and each argument must have the type
     * that job casts it to, or the cast throws ClassCastException when the task runs rather than
     * here.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        sixth: Any?,
        seventh: Any?,
        kind: Int,
    ) : this(block = taskBlock(first, second, third, fourth, fifth, sixth, seventh, kind))

    constructor(
        primaryId: String,
        fallbackId: String?,
        consumer: DetailConsumer,
        source: DetailSource,
        callback: SearchResultCallback,
    ) : this(block = { scope -> searchWithFallback(scope, primaryId, fallbackId, consumer, source, callback) })

    /**
     * Runs the block chosen at construction with the caller's scope and returns whatever that
     * block returns.
     */
    override suspend fun invoke(scope: TaskScope): Any? = block(scope)
}

@Suppress("UNCHECKED_CAST")
private fun taskBlock(
    first: Any?,
    second: Any?,
    third: Any?,
    fourth: Any?,
    fifth: Any?,
    sixth: Any?,
    seventh: Any?,
    kind: Int,
): suspend (TaskScope) -> Any? {
    // Kinds 0, 1 and 2 ignore the scope; kind 3 passes it on so the search can start a child task
    // in it.
    return when (kind) {
        0 -> { _ ->
            executeAndCache(
                first as ImageLoadEngine,
                second as ImageLoadRequest,
                third,
                fourth as LoadOptions,
                fifth as LoadEventListener,
                sixth as CacheKey?,
                seventh as LoadChain?,
            )
        }
        1 -> { _ ->
            showConfiguredAd(
                first as AdLoadRepository,
                second as AdSlotConfig,
                third as AdPresenter,
                fourth as Activity,
                fifth as State<AdUserInfo>,
                sixth as State<AdLoadState>,
                seventh as State<(Boolean, Boolean) -> Boolean>,
            )
        }
        2 -> { _ ->
            showHomeNativeAd(
                first as HomeAdRepository,
                second as HomeNativeAdConfig,
                third as AdPresenter,
                fourth as Activity,
                fifth as State<AdUserInfo>,
                sixth as State<AdLoadState>,
                seventh as State<(Boolean, Boolean) -> Boolean>,
            )
        }
        // Kind 3 reads only the second, fourth, fifth, sixth and seventh arguments; the first and
        // third are ignored.
        3 -> { scope ->
            searchWithFallback(
                scope,
                second as String,
                fourth as String?,
                fifth as DetailConsumer,
                sixth as DetailSource,
                seventh as SearchResultCallback,
            )
        }
        else -> { _ -> loadUserHome(seventh as UserHomeViewModel) }
    }
}

/**
 * Runs the load through the engine, then writes the resulting bitmap to the strong memory cache
 * when the request and cache allow it. The returned memory cache key is set only when that write
 * happened.
 */
private suspend fun executeAndCache(
    engine: ImageLoadEngine,
    request: ImageLoadRequest,
    mappedData: Any?,
    options: LoadOptions,
    eventListener: LoadEventListener,
    cacheKey: CacheKey?,
    chain: LoadChain?,
): ImageSuccessResult {
    val result = ImageLoadEngine.execute(engine, request, mappedData, options, eventListener)

    // Register for memory callbacks once the loader is known, or shut down if it is gone.
    val callbacks = engine.systemCallbacks
    // Locked on the callbacks object so concurrent loads register with the context at most once.
    synchronized(callbacks) {
        val loader = callbacks.loaderRef.get()
        if (loader != null) {
            if (callbacks.registeredContext == null) {
                val context = loader.context
                callbacks.registeredContext = context
                context.registerComponentCallbacks(callbacks)
            }
        } else {
            // The loader reference is empty, so the callbacks are shut down instead of registered.
            callbacks.shutdown()
        }
    }

    var drawableCached = false
    if (request.memoryCachePolicy.writeEnabled) {
        // Cast to LoaderImpl to reach its lazily held memory cache; the value may be null, in
        // which case nothing is written.
        val cache = (engine.memoryCacheService.loader as LoaderImpl).memoryCache.value
        if (cache != null && cacheKey != null) {
            // Only bitmap-backed drawables can be cached; any other drawable leaves drawableCached
            // false.
            val bitmap = (result.drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) {
                val extras = LinkedHashMap<String, Any>()
                extras["coil#is_sampled"] = result.isSampled
                val diskCacheKey = result.diskCacheKey
                if (diskCacheKey != null) {
                    extras["coil#disk_cache_key"] = diskCacheKey
                }
                // Key extras and entry extras are stored as immutable maps, so later changes to
                // the source maps do not reach the cache.
                cache.strongCache.set(
                    CacheKey(cacheKey.key, CollectionUtils.toImmutableMap(cacheKey.extras)),
                    bitmap,
                    CollectionUtils.toImmutableMap(extras),
                )
                drawableCached = true
            }
        }
    }
    // A caller getting a non-null key can rely on the bitmap being in the cache under it.
    val memoryCacheKey = if (drawableCached) cacheKey else null
    val isPlaceholderCached = chain != null && chain.isPlaceholderCached
    return ImageSuccessResult(
        result.drawable,
        request,
        result.dataSource,
        memoryCacheKey,
        result.diskCacheKey,
        result.isSampled,
        isPlaceholderCached,
    )
}

/**
 * Shows the ad only when user info is initialized, loading is ready, the placement for the
 * config's type is ready with a matching code id, and both the show rule and the presenter allow
 * it; the first failed check returns without showing anything.
 */
private suspend fun showConfiguredAd(
    repository: AdLoadRepository,
    config: AdSlotConfig,
    presenter: AdPresenter,
    activity: Activity,
    userInfo: State<AdUserInfo>,
    loadState: State<AdLoadState>,
    showRule: State<(Boolean, Boolean) -> Boolean>,
) {
    if (userInfo.value !is AdUserInfo.Initialized || !loadState.value.ready) return
    val placement = (repository.placements as PlacementRegistry).findPlacement(config.placementType)
    if (placement !is ReadyPlacement || placement.codeId != config.codeId) return
    if (!showRule.value(true, true) || !presenter.canShow(activity)) return
    // Suspends for the configured delay before showing; cancelling the task during this wait means
    // show is never called.
    DelayHelper.await(config.delayMillis)
    presenter.show()
}

/**
 * Same checks as showConfiguredAd, but the placement is always looked up as HOME_NATIVE instead of
 * coming from the config.
 */
private suspend fun showHomeNativeAd(
    repository: HomeAdRepository,
    config: HomeNativeAdConfig,
    presenter: AdPresenter,
    activity: Activity,
    userInfo: State<AdUserInfo>,
    loadState: State<AdLoadState>,
    showRule: State<(Boolean, Boolean) -> Boolean>,
) {
    if (userInfo.value !is AdUserInfo.Initialized || !loadState.value.ready) return
    val placement = (repository.placements as PlacementRegistry).findPlacement(PlacementType.HOME_NATIVE)
    if (placement !is ReadyPlacement || placement.codeId != config.codeId) return
    if (!showRule.value(true, true) || !presenter.canShow(activity)) return
    DelayHelper.await(config.delayMillis)
    presenter.show()
}

/**
 * Starts the search at once so it runs while the detail loads. If no usable id is given, it waits
 * for the search and loads the first hit instead.
 */
private suspend fun searchWithFallback(
    scope: TaskScope,
    primaryId: String,
    fallbackId: String?,
    consumer: DetailConsumer,
    source: DetailSource,
    onResult: SearchResultCallback,
) {
    val loader = source.loader
    val deferred = TaskBuilders.startAsync(scope, null, FetchSearchTask(source, null), 3)
    // Blank or "0" ids count as absent: primaryId "0" with fallbackId "42" gives "42", and "" with
    // null gives null.
    val id = primaryId.takeUnless { it.isBlank() || it == "0" }
        ?: fallbackId?.takeUnless { it.isBlank() || it == "0" }
    if (id != null) {
        try {
            consumer(loader(id))
        } catch (e: Throwable) {
            // Cancels the search that is already running so it does not outlive a failed detail
            // load, then rethrows.
            deferred.cancel(null)
            throw e
        }
        onResult(deferred.await())
        return
    }
    // Without a usable id, fall back to the first search hit.
    val result = deferred.await()
    // Throws if the search failed, so onResult is not called and no detail is loaded in that case.
    val page = result.getOrThrow()
    onResult(result)
    // An empty result page falls back to id "0".
    val firstId = page.items.firstOrNull()?.id ?: "0"
    consumer(loader(firstId))
}

/**
 * Marks the state as loading, fetches the profile, picks the tab list, then fetches the first page
 * of the first tab and publishes everything in one state update.
 */
private suspend fun loadUserHome(viewModel: UserHomeViewModel) {
    val requestGate = viewModel.requestGate
    // The token identifies this load; isCurrent returns false for it once a later begin has been
    // called.
    val token = requestGate.begin()
    val state = viewModel._state
    // Retries until no concurrent update lands between reading and writing the state.
    while (true) {
        val current = state.value
        if (state.compareAndSet(current, current.copy(isLoading = true, errorMessage = null, notice = null))) {
            break
        }
    }

    val result = runCatching {
        val profile = viewModel.content.fetchUserProfile(viewModel.userId)
        val tabs = mutableListOf(UserHomeTab.Comments, UserHomeTab.Topics, UserHomeTab.Posts)
        // With a comic count of 3 the tabs become Comics, Comments, Topics, Posts and Comics is
        // selected; with 0, Comments is selected.
        if (profile.comicCount > 0) {
            tabs.add(0, UserHomeTab.Comics)
        }
        val tab = tabs.firstOrNull() ?: UserHomeTab.Comments
        // Always requests page 1 with a page size of 15.
        val page = viewModel.content.fetchList(viewModel.userId, tab, 1, 15)
        Triple(profile, tabs, page to tab)
    }

    if (result.isSuccess) {
        val (profile, tabs, pageAndTab) = result.getOrThrow()
        // Drop the result if a newer load has started meanwhile.
        if (!requestGate.isCurrent(token)) return
        val (page, tab) = pageAndTab
        while (true) {
            val current = state.value
            if (state.compareAndSet(
                    current,
                    current.copy(
                        isLoading = false,
                        profile = profile,
                        tabs = tabs,
                        selectedTab = tab,
                        items = page.items,
                        page = 1,
                        hasMore = page.hasMore,
                        errorMessage = null,
                        notice = null,
                    ),
                )
            ) {
                break
            }
        }
        return
    }

    val error = result.exceptionOrNull() ?: return
    // A cancelled load leaves the state as it is instead of showing an error.
    if (error is CancellationException) return
    if (!requestGate.isCurrent(token)) return
    // Clears loading and sets a message built from the error and the given default text, leaving
    // the rest of the state unchanged.
    while (true) {
        val current = state.value
        if (state.compareAndSet(
                current,
                current.copy(
                    isLoading = false,
                    errorMessage = UserHomeViewModel.errorMessage(
                        viewModel,
                        error,
                        "\u7528\u6237\u4e3b\u9875\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                    ),
                ),
            )
        ) {
            break
        }
    }
}
