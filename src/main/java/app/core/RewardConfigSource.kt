/*
 * Packs many unrelated roles into one class. An integer kind picks the role, and three untyped
 * slots, first, second and third, hold that role's collaborators. Each constructor sets kind and
 * fills the slots, and each method casts the slots to the types its role needs, so a method called
 * on an instance built for another role fails at its first cast. Roles here include parsing an ad
 * response from JSON, holding a URL with headers, loading a reward config cache-first with a
 * locked refresh, claiming a pending reward, keeping a pending opportunity id in saved state, and
 * the asynchronous ad-loading steps that apply picks by kind. The companion keeps a lazily created
 * singleton and a lock that getInstance and getClientHandle share.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.util.JsonReader
import android.webkit.WebResourceRequest
import androidx.lifecycle.SavedStateHandle
import java.io.IOException
import java.io.Reader
import java.io.StringReader
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared implementation for several roles; [kind] selects which role an instance plays
 * and how [first], [second] and [third] are interpreted.
 */
class RewardConfigSource : AsyncTransform, CompletionListener, ListenerAction {
    /**
     * Every constructor sets this. Only apply branches on it; the other methods trust that the
     * instance was built for their role.
     */
    @JvmField
    var kind: Int = 0

    /**
     * Meaning depends on kind: for example the cached-config loader for kind 7, the
     * SavedStateHandle for kind 8, the URL string for kind 12 and the parsed ad config list for
     * kind 21.
     */
    @JvmField
    var first: Any? = null

    /**
     * For example the refreshing loader for kind 7, the id generator for kind 8, the parsed Uri
     * for kind 12 and the response common block for kind 21; getClientHandle also stores its
     * handle here.
     */
    @JvmField
    var second: Any? = null

    /**
     * Often a lock or helper: a RefreshMutex for kind 7, a private monitor object for kind 8, a
     * header map for kind 12 and the parsed action list for kind 21.
     */
    @JvmField
    var third: Any? = null

    /**
     * Stores the values without checks, so the caller must pass what the chosen kind's methods
     * cast to, for example a JsBridge, a method name and a JSONObject of arguments for kind 18.
     */
    constructor(kind: Int, first: Any?, second: Any?, third: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Leaves all three slots null; the Boolean only selects this overload. getInstance builds its
     * singleton this way with kind 1.
     */
    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 13 keeps the parent in third and the module in first, then assembles a provider graph
     * whose final cached provider is stored in second.
     */
    constructor(parent: ParentComponent, module: ComponentModule) {
        this.kind = 13
        this.third = parent
        this.first = module
        val componentProvider = parent.componentProvider
        val sharedProvider = parent.sharedProvider
        PairFactory(componentProvider, sharedProvider, 18)
        val moduleFactory0 = ModuleFactory(module, 0)
        LinkedFactory(componentProvider, moduleFactory0, 21)
        SimpleFactory(componentProvider, 13)
        WrappedFactory(moduleFactory0, 16)
        val moduleFactory2 = ModuleFactory(module, 2)
        val moduleFactory1 = ModuleFactory(module, 1)
        TripleFactory(sharedProvider, moduleFactory2, moduleFactory1, 14)
        PairFactory(sharedProvider, componentProvider, 19)
        val moduleFactory3 = ModuleFactory(module, 3)
        val gmsSignals = CachingProviders.cached(StageFactories.gmsSignals)
        val buildUrl = CachingProviders.cached(StageFactories.buildUrl)
        val http = CachingProviders.cached(StageFactories.http)
        val preProcess = CachingProviders.cached(StageFactories.preProcess)
        // The four stage providers go into a LinkedHashMap, so iteration keeps the order signals,
        // URL building, HTTP, pre-processing.
        val builder = ProviderMapBuilder(4)
        val entries = builder.entries as LinkedHashMap<Any?, Any?>
        entries.put(AdStage.GMS_SIGNALS, gmsSignals)
        entries.put(AdStage.BUILD_URL, buildUrl)
        entries.put(AdStage.HTTP, http)
        entries.put(AdStage.PRE_PROCESS, preProcess)
        val stages = builder.build()
        // The pipeline combines module factory 3, the component provider and the stage map, and is
        // wrapped by CachingProviders.cached; it is the only provider in the set built below.
        val pipeline = CachingProviders.cached(
            TripleFactory(
                moduleFactory3 as ProviderFactory,
                componentProvider as InstanceProvider,
                stages as ProviderFactory,
                8
            )
        )
        val emptyProviders = Collections.EMPTY_LIST
        val providers = ArrayList<Any?>(1)
        providers.add(pipeline)
        val providerSet = ProviderSet(emptyProviders, providers)
        val setFactory = SetWrapperFactory(providerSet, 16)
        this.second = CachingProviders.cached(LinkedFactory(sharedProvider, setFactory, 23))
    }

    /**
     * Kind 22 gets a single-thread executor in first. Every other kind gets three fresh empty
     * lists, which resolveSlotNames then reads through second.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            22 -> {
                first = Executors.newSingleThreadExecutor(NamedThreadFactory(1))
            }
            else -> {
                first = ArrayList<Any?>()
                second = ArrayList<Any?>()
                third = ArrayList<Any?>()
            }
        }
    }

    /**
     * Kind 0 copies the handler, context and owner reference from the holder; keeping the owner
     * behind a WeakReference does not stop it from being garbage collected.
     */
    constructor(state: StateHolder) {
        this.kind = 0
        this.first = state.handler as SessionHandler?
        this.second = state.context as Context?
        this.third = state.ownerRef as WeakReference<*>?
    }

    /**
     * Kind 11. Note the parameter order: secondTransform goes to second and firstTransform to
     * first, while apply chains from the future kept in third.
     */
    constructor(future: AdFuture?, secondTransform: StepTransform?, firstTransform: StepTransform?) {
        this.kind = 11
        this.third = future
        this.second = secondTransform
        this.first = firstTransform
    }

    /**
     * Kind 14. A null adapter class name is replaced by a fixed default, so third is never null
     * for this kind.
     */
    constructor(request: AdRequestInfo?, entry: AdConfigEntry?, adapterClassName: String?) {
        this.kind = 14
        this.first = request
        this.second = entry
        this.third = adapterClassName ?: "com.google.ads.mediation.admob.AdMobAdapter"
    }

    constructor(request: WebResourceRequest) : this(request.url.toString(), request.url, request.requestHeaders) {
        request.method
    }

    /**
     * Kind 21 parses an ad response object. Unknown keys at each level are skipped. Parse failures
     * propagate as IOException, IllegalStateException or JSONException, which fromReader wraps.
     */
    @Throws(IOException::class, JSONException::class)
    constructor(reader: JsonReader) {
        this.kind = 21
        // This stays empty when no ad_configs key appears. A repeated key replaces the list with
        // the last one read.
        var configs: List<*> = Collections.EMPTY_LIST
        val actions = ArrayList<Any?>()
        reader.beginObject()
        var common: AdResponseCommon? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            if ("responses" == name) {
                // Only one object is read from the responses array, so the array must hold exactly
                // one element; a leftover element makes endArray throw IllegalStateException.
                reader.beginArray()
                reader.beginObject()
                while (reader.hasNext()) {
                    val field = reader.nextName()
                    if ("ad_configs" == field) {
                        val parsed = ArrayList<Any?>()
                        configs = parsed
                        reader.beginArray()
                        while (reader.hasNext()) {
                            parsed.add(AdConfigEntry(reader))
                        }
                        reader.endArray()
                        continue
                    }
                    // If the common key is absent, common stays null and is replaced at the end by
                    // a block parsed from an empty JSON object.
                    if (field == "common") {
                        common = AdResponseCommon(reader)
                        continue
                    }
                    reader.skipValue()
                }
                reader.endObject()
                reader.endArray()
                continue
            }
            if (name == "actions") {
                reader.beginArray()
                while (reader.hasNext()) {
                    reader.beginObject()
                    // An action without a name is dropped entirely, while one without info is kept
                    // with info left null.
                    var actionName: String? = null
                    var info: HashMap<String, String>? = null
                    while (reader.hasNext()) {
                        val key = reader.nextName()
                        if ("name" == key) {
                            actionName = reader.nextString()
                            continue
                        }
                        if ("info" == key) {
                            val values = HashMap<String, String>()
                            info = values
                            reader.beginObject()
                            while (reader.hasNext()) {
                                // Info values are read with nextString, which accepts strings and
                                // numbers. A boolean, null, array or object value throws
                                // IllegalStateException.
                                values.put(reader.nextName(), reader.nextString())
                            }
                            reader.endObject()
                            continue
                        }
                        reader.skipValue()
                    }
                    if (actionName != null) {
                        val action = AdAction()
                        action.name = actionName
                        action.info = info
                        actions.add(action)
                    }
                    reader.endObject()
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }
        this.third = actions
        this.first = configs
        // Substituting a block parsed from an empty object means second is never null for kind 21.
        this.second = common ?: AdResponseCommon(JsonReader(StringReader("{}")))
    }

    constructor(url: String) : this(url, Uri.parse(url), null)

    /**
     * Kind 12. A null header map becomes the empty map, so third can be read without a null check.
     */
    constructor(url: String?, uri: Uri?, headers: Map<*, *>?) {
        this.kind = 12
        this.first = url
        this.second = uri
        this.third = headers ?: Collections.EMPTY_MAP
    }

    /**
     * Kind 3: claimPendingReward reads the store from first, the remote from second and a clock
     * returning epoch seconds from third.
     */
    constructor(store: StateHolder, remote: RewardRemote, nowEpochSeconds: EpochSecondsSupplier) {
        this.kind = 3
        this.first = store
        this.second = remote
        this.third = nowEpochSeconds
    }

    /**
     * Kind 8. The plain object in third is the monitor that getOrCreatePendingOpportunityId and
     * clearPendingOpportunity synchronize on, so their reads and writes of the saved id do not
     * interleave.
     */
    constructor(savedStateHandle: SavedStateHandle) {
        this.kind = 8
        val idFactory = IdGenerator(15)
        this.first = savedStateHandle
        this.second = idFactory
        this.third = Any()
    }

    /**
     * Kind 7: loadConfig checks the first loader and falls back to the second under the
     * RefreshMutex created here.
     */
    constructor(cachedConfig: ConfigLoader, refreshedConfig: ConfigLoader) {
        this.kind = 7
        this.first = cachedConfig
        this.second = refreshedConfig
        this.third = RefreshMutex()
    }

    /**
     * Kind 5 keeps the runtime and its session, and shares the config flow mapped with
     * ConfigMapping variant 2 through FlowSharing.
     */
    constructor(adConfigFlow: AdConfigFlow, normalRuntime: AdRuntime) {
        this.kind = 5
        this.first = normalRuntime
        this.second = FlowSharing.share(ConfigMapping(adConfigFlow, 2))
        this.third = normalRuntime.session as AdSession?
    }

    constructor(repository: ConfigRepository, policy: AdPolicy, runtimeAvailabilitySource: RuntimeAvailabilitySource) {
        this.kind = 4
        this.first = repository
        this.second = policy
        this.third = runtimeAvailabilitySource
    }

    /**
     * Kind 6 is like kind 5 but uses mapping variant 4, and the shared flow is wrapped together
     * with configSource in a FallbackConfigSource.
     */
    constructor(adConfigFlow: AdConfigFlow, normalRuntime: AdRuntime, configSource: RewardConfigSource) {
        this.kind = 6
        this.first = normalRuntime
        val sharedConfig = FlowSharing.share(ConfigMapping(adConfigFlow, 4))
        this.second = FallbackConfigSource(sharedConfig, configSource)
        this.third = normalRuntime.session as AdSession?
    }

    /**
     * Forwards the three slots as event source, name and data. The listener must be an
     * AdEventListener or the cast fails.
     */
    override fun dispatchTo(listener: Any?) {
        val source = first as AdEventSource?
        val eventName = second as String?
        val eventData = third as String?
        (listener as AdEventListener).onAdEvent(source, eventName, eventData)
    }

    /** Returns the cached config when it is enabled and not yet expired, otherwise null. */
    suspend fun cachedConfigIfValid(): RewardConfig? {
        // Expiry is compared in whole seconds. At 1000500 ms, now is 1000, so a config expiring at
        // 1000 is already rejected, while one expiring at 1001 is returned.
        val config = (first as ConfigLoader).invoke() as RewardConfig?
        if (config != null && config.isEnabled() && config.expiresAtSeconds > System.currentTimeMillis() / 1000L) {
            return config
        }
        return null
    }

    /**
     * Creates one handle per instance under the companion lock, which getInstance also takes.
     * Later calls return the stored handle whatever context they pass.
     */
    fun getClientHandle(context: Context): AdClientHandle {
        synchronized(lock) {
            val existing = second as DefaultAdClientHandle?
            if (existing == null) {
                val options = ClientOptions()
                val repository = AdServices.shared.repository
                // The remote client call runs synchronously while the lock is held, so concurrent
                // callers wait for it.
                val client = RemoteClientCall(repository, context, options).execute(context, false) as RemoteClient?
                val created = DefaultAdClientHandle(28)
                ClientSettings(null)
                if (client == null) {
                    FallbackClient()
                }
                context.applicationContext
                second = created
                return created
            }
            return existing
        }
    }

    suspend fun claimPendingReward(): Any {
        val store = first as PendingRewardStore
        val now = ((third as Function0<*>).invoke() as Number).toLong()
        val lookup = store.findPending(now)
        val found = lookup as? PendingFound
        val reward = found?.reward
        // Any lookup that is not PendingFound, or that carries no reward, counts as nothing
        // pending.
        if (reward == null) {
            store.clearPending()
            return NoPendingReward
        }
        // The pending entry is cleared before the remote claim, so a claim that fails or throws
        // leaves nothing pending to retry.
        store.clearPending()
        try {
            val remote = second as RewardRemote
            val response = AdRuntime.claimReward(remote.runtime as AdRuntime, reward.id) as ClaimResponse
            if (response == ClaimAccepted) {
                return RewardClaimed
            }
            // Rejected and ignored fall through to RewardClaimFailed. Any other response throws
            // inside the try, is swallowed by the Throwable catch, and also ends as
            // RewardClaimFailed.
            if (response != ClaimRejected && response != ClaimIgnored) {
                throw NoWhenBranchMatchedException()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still cancels; every other failure
            // is swallowed.
            throw e
        } catch (e: Throwable) {
        }
        return RewardClaimFailed
    }

    /**
     * Kind 4 checks runtime availability first and fetches the real config only when the runtime
     * is available.
     */
    suspend fun resolveAdAvailability(): AdAvailability {
        val availability = (third as RuntimeAvailabilitySource).currentAvailability()
        if (availability != RuntimeAvailable) {
            val blocked = AdsBlocked
            // An unavailable result keeps its reason in the returned value. A RuntimeError passes
            // its reason only to the fallback config and leaves the third argument null.
            if (availability is RuntimeUnavailable) {
                val reason = availability.reason
                return AdAvailability(FallbackAdConfig(reason), blocked, reason)
            }
            if (availability !is RuntimeError) {
                throw NoWhenBranchMatchedException()
            }
            return AdAvailability(FallbackAdConfig(availability.reason), blocked, null)
        }
        val config = (first as ConfigRepository).fetchConfig()
        return AdAvailability(config, (second as AdPolicy).evaluate(config), null)
    }

    /**
     * Returns a new list on each call. Slots whose resolved name is null are skipped, and the rest
     * keep their order.
     */
    fun resolveSlotNames(): ArrayList<String> {
        val names = ArrayList<String>()
        val slots = second as ArrayList<*>
        val size = slots.size
        for (i in 0 until size) {
            val slot = slots[i] as AdSlot?
            val name = AdServices.shared.nameResolver.resolve(slot) as String?
            if (name != null) {
                names.add(name)
            }
        }
        return names
    }

    @Throws(JSONException::class, AdPipelineException::class)
    override fun apply(input: Any?): AdFuture {
        when (kind) {
            11 -> {
                // Kind 11 continues the future in third with a ChainStep bound to this instance
                // and the input, run on the direct executor.
                return FutureChains.chainAsync(third as AdFuture?, ChainStep(3, this, input), SameThreadExecutors.DIRECT)
            }
            18 -> {
                val bridge = first as JsBridge
                val method = second as String?
                val args = third as JSONObject?
                val sender: JsMessageSender = input as AdWebView
                val calls = bridge.pendingCalls
                val result = ResultFuture()
                // The random call id is registered with a forwarder before the message goes out,
                // so a reply that arrives at once already finds its result.
                val callId = RandomIds.nextId()
                calls.register(callId, ResultForwarder(result))
                try {
                    // The message has the shape {"id": callId, "args": args}. A null args leaves
                    // no args key, since JSONObject.put with null removes the mapping.
                    val message = JSONObject()
                    message.put("id", callId)
                    message.put("args", args)
                    sender.sendMessage(method, message)
                } catch (e: Exception) {
                    // A failure while building or sending does not throw to the caller; it fails
                    // the returned future instead.
                    result.fail(e)
                }
                return result
            }
            19 -> {
                val loader = first as WebViewAdLoader
                val request = second as AdRequestInfo?
                val entry = third as AdConfigEntry
                val executor = loader.executor
                val context = loader.context
                // Kind 19 creates the web view at the size resolved from the entry's sizes, then
                // configures it from the entry settings before any markup loads.
                val size = AdSizes.resolve(context, entry.sizes)
                val webView = loader.webViewFactory.create(size)
                webView.applySettings(entry.settings)
                val factory = loader.componentFactory as AdComponentFactory
                // A kind 14 instance carries the request and entry, with the default adapter class
                // name because null is passed.
                val source = RewardConfigSource(request, entry, null)
                // Fluid sizes pass -3 and 0 with the flag true instead of the resolved width and
                // height.
                val runtime = AdRuntime(
                    WebViewAdViewHolder(
                        context,
                        webView.view,
                        (loader.contentMapper as ContentMapper).apply(entry) as AdContent?
                    ),
                    webView,
                    WebViewTracker(webView),
                    if (size.fluid) AdDimensions(-3, 0, true) else AdDimensions(size.width, size.height, false)
                )
                val component = AdComponent(factory, source, runtime)
                (component.loaderProvider.get() as WebViewLoader).prepare(webView, false)
                val events: EventRegistry = component.eventsProvider.get() as AdEventDispatcher
                val hook = WebViewEventHook(webView, 0)
                val directExecutor = SameThreadExecutors.DIRECT
                // The hook runs on the direct executor, so events reach it on whatever thread
                // dispatches them.
                events.addListener(hook, directExecutor)
                component.loaderProvider.get()
                val markup = entry.markup
                val loaded = WebViewLoader.load(webView, markup.baseUrl, markup.html)
                // The render hook is added only when the entry asks to track rendering. Both it
                // and the loader callback run on the loader's executor.
                if (entry.trackRendering) {
                    loaded.addListener(WebViewRenderHook(webView, 0), executor)
                }
                loaded.addListener(LoaderCallback(18, loader, false, webView), executor)
                // The returned future completes with the component once the markup has loaded.
                return FutureChains.chain(loaded, ComponentMapper(component, 3), directExecutor)
            }
            else -> {
                // Every kind other than 11, 18 and 19 lands here. It expects a MultiAdLoader, a
                // request and an optional entry in the slots, and a JSONArray as input.
                val loader = first as MultiAdLoader
                val request = second as AdRequestInfo
                val entry = third as AdConfigEntry?
                val array = input as JSONArray
                val future: AdFuture
                // An empty array yields an already completed future holding a load error instead
                // of throwing.
                if (array.length() == 0) {
                    val error = AdLoadError(3)
                    future = CompletedAdFuture(error)
                } else {
                    val params = request.target.params as AdRequestParams
                    val adCount = params.adCount
                    // With adCount 3 and 2 array items, the tracker expects 2 ads, and the result
                    // list holds two load futures followed by one error future, always adCount
                    // entries.
                    if (adCount > 1) {
                        val length = array.length()
                        (loader.component.countTrackerProvider.get() as AdCountTracker)
                            .setExpectedCount(Math.min(length, params.adCount))
                        val results = ArrayList<Any?>(params.adCount)
                        for (i in 0 until params.adCount) {
                            if (i < length) {
                                results.add(loader.loadSingle(request, entry, array.getJSONObject(i)))
                            } else {
                                val error = AdLoadError(3)
                                results.add(CompletedAdFuture(error))
                            }
                        }
                        // The outer future is already complete; its value is the list of per-ad
                        // futures, which finish on their own.
                        future = CompletedAdFuture(results)
                    } else {
                        // An adCount of 1 or less loads only the first array item, ignores the
                        // rest, and maps the result on the loader's executor.
                        future = FutureChains.chain(
                            loader.loadSingle(request, entry, array.getJSONObject(0)),
                            ResultMappers.SINGLE,
                            loader.executor
                        )
                    }
                }
                return future
            }
        }
    }

    /**
     * Attaches the renderer's app event listener only when both it and the web view overlay exist,
     * then completes the pending result with its own current value.
     */
    override fun onComplete(success: Boolean) {
        val renderer = first as AdRenderer
        val webView = second as AdWebView
        val pending = third as PendingResult
        val params = renderer.params
        if (params.appEventListener != null && webView.overlay != null) {
            webView.overlay.attachAppEventListener(params.appEventListener)
        }
        pending.complete(pending.value)
    }

    @Throws(Exception::class)
    fun encrypt(plainText: String?, key: String, iv: String): ByteArray? {
        // A null or empty input throws before any cipher work.
        if (plainText == null || plainText.length == 0) {
            throw Exception("Empty string")
        }
        try {
            // For this role, first names the charset for the IV bytes, second the cipher
            // transformation and third the key algorithm. The key itself is encoded with Kotlin's
            // default UTF-8.
            val ivSpec = IvParameterSpec(iv.toByteArray(charset(first as String)))
            val keySpec = SecretKeySpec(key.toByteArray(), third as String?)
            val cipher = Cipher.getInstance(second as String?)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            // Pads with spaces up to the next 16-byte block; a full block is added when already aligned.
            var text: String = plainText
            // The count is in bytes, and each appended space is one UTF-8 byte, so a 20-byte text
            // gets 12 spaces to reach 32 bytes.
            val padding = 16 - text.toByteArray().size % 16
            for (i in 0 until padding) {
                text = text + " "
            }
            return cipher.doFinal(text.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            DebugLog.log("oauth_", e.toString())
            return null
        }
    }

    /**
     * Removes the saved id only when it still equals the given one, so clearing an older
     * opportunity leaves a newer id in place.
     */
    fun clearPendingOpportunity(opportunityId: String) {
        synchronized(third as Any) {
            val handle = first as SavedStateHandle
            if (handle.get<Any>("reader_reward_pending_opportunity_id") == opportunityId) {
                handle.remove<Any>("reader_reward_pending_opportunity_id")
            }
        }
    }

    /** Serves a valid cached config, otherwise refreshes it once under [third] as a mutex. */
    suspend fun loadConfig(): GuestConfigLoad {
        val cached = cachedConfigIfValid()
        if (cached != null) {
            return ConfigAvailable(cached)
        }
        val refreshMutex = third as RefreshMutex
        refreshMutex.lock(null)
        try {
            // Checking again after locking lets a caller that waited use a config that became
            // valid meanwhile, instead of refreshing again.
            val rechecked = cachedConfigIfValid()
            if (rechecked != null) {
                return ConfigAvailable(rechecked)
            }
            val refreshed = try {
                (second as ConfigLoader).invoke() as RewardConfig?
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any refresh failure other than cancellation becomes this unavailable code;
                // cancellation still propagates.
                return ConfigUnavailable("READING_REWARD_CONFIG_REFRESH_FAILED")
            }
            // The refreshed config must itself be enabled and unexpired, by the same whole-seconds
            // rule as the cache check, or the result is unavailable.
            return if (refreshed != null && refreshed.isEnabled() &&
                refreshed.expiresAtSeconds > System.currentTimeMillis() / 1000L
            ) {
                ConfigAvailable(checkNotNull(refreshed))
            } else {
                ConfigUnavailable("READING_REWARD_CONFIG_UNAVAILABLE")
            }
        } finally {
            // Unlocking in finally releases the mutex on every early return, failure and
            // cancellation.
            refreshMutex.unlock(null)
        }
    }

    /**
     * Returns the saved id when it is valid. Otherwise it generates, validates and saves a new
     * one, so repeated calls return the same id until it is cleared.
     */
    fun getOrCreatePendingOpportunityId(): String {
        return synchronized(third as Any) {
            val handle = first as SavedStateHandle
            val stored = handle.get<String>("reader_reward_pending_opportunity_id")
            var id = (stored ?: "").trim()
            if (!OpportunityIds.isValid(id)) {
                id = ((second as IdGenerator).invoke() as String).trim()
                if (!OpportunityIds.isValid(id)) {
                    // A freshly generated id that fails validation throws instead of being stored.
                    throw IllegalArgumentException("Invalid reader reward opportunity id")
                }
                handle.set("reader_reward_pending_opportunity_id", id)
            }
            id
        }
    }

    companion object {
        /**
         * Set lazily by getInstance while holding lock.
         */
        @JvmField
        var instance: RewardConfigSource? = null

        /**
         * Guards both the singleton and getClientHandle's handle creation.
         */
        @JvmField
        val lock: Any = Any()

        /**
         * Converts the four parse exception types into AdResponseParseException; other runtime
         * exceptions pass through unchanged.
         */
        @JvmStatic
        @Throws(AdResponseParseException::class)
        fun fromReader(reader: Reader): RewardConfigSource {
            try {
                return RewardConfigSource(JsonReader(reader))
            } catch (e: IOException) {
                throw AdResponseParseException(e)
            } catch (e: IllegalStateException) {
                throw AdResponseParseException(e)
            } catch (e: JSONException) {
                throw AdResponseParseException(e)
            } catch (e: NumberFormatException) {
                throw AdResponseParseException(e)
            } finally {
                // The reader is closed whether parsing succeeds or fails.
                IoUtils.closeQuietly(reader)
            }
        }

        /**
         * Creates the kind 1 instance with null slots on the first call; later calls return the
         * same one.
         */
        @JvmStatic
        fun getInstance(): RewardConfigSource {
            return synchronized(lock) {
                if (instance == null) {
                    instance = RewardConfigSource(1, false)
                }
                instance!!
            }
        }
    }
}
