/*
 * Bundles several unrelated behaviours into one class: applying and checking ad configuration
 * against a shared ad manager, sending ad HTTP requests that follow redirects, recording a
 * once-per-day claim, passing mediation adapter callbacks to a remote listener, calling a
 * JavaScript function in a pooled engine, launching ad overlays and polling a remote status
 * endpoint. Each secondary constructor fixes the kind and decides which object goes into each of
 * the four untyped holder fields. Each method casts those fields back to the types it expects, so
 * a method only works on an instance built by the constructor that fills the fields the way it
 * reads them. Methods that switch on kind pick a branch from that value, and the engine path
 * builds a second, kind-7 instance that points back to its creator.
 */
package app.core

import android.content.Context
import android.media.MediaCodec
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.JsonWriter
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel
import com.google.android.gms.ads.mediation.MediationNativeAdapter

import java.io.BufferedOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

/**
 * Multi-purpose handler; [kind] selects which of the bundled behaviours an instance performs
 * and how the four holder fields are interpreted.
 */
class AdRequestHandler(
    @JvmField var kind: Int,
    @JvmField var extra: Any?,
    @JvmField var target: Any?,
    @JvmField var payload: Any?,
    @JvmField var channelFieldA: Any?
) : RequestFunction, ResultConsumer, BannerAdapterListener, InterstitialAdapterListener, NativeAdapterListener,
    AsyncTransform, JsonPayload, OverlayAction {

    /**
     * Takes the same five values in a different parameter order and passes them to the primary
     * constructor; the Boolean only tells this overload apart from the primary one.
     */
    constructor(target: Any?, payload: Any?, channelFieldA: Any?, extra: Any?, kind: Int, reordered: Boolean) :
        this(kind, extra, target, payload, channelFieldA)

    /**
     * Kind 11 stores the web view in extra, the tracker in target, the view in payload and the
     * render info in channelFieldA.
     */
    constructor(view: View, webView: AdWebView, tracker: VisibilityTracker, renderInfo: AdRenderInfo) :
        this(11, webView, tracker, view, renderInfo)

    /**
     * Kind 6 is the engine-call form: extra holds the JavaScript function name, target the result
     * parser, payload the argument serializer and channelFieldA the engine pool. runInEngine and
     * accept read the fields in exactly this layout.
     */
    constructor(pool: EnginePool, functionName: String, serializer: ArgsSerializer, parser: ResultParser) :
        this(6, functionName, parser, serializer, pool)

    /**
     * Kind 8 needs only the remote listener in target, which the adapter failure and load
     * callbacks forward to.
     */
    constructor(listener: RemoteAdapterListener) : this(8, null, listener, null, null)

    /**
     * Kind 10 stores the application context when one exists, otherwise the given context. The
     * secondary options go in payload and the primary options in channelFieldA.
     */
    constructor(context: Context, primary: EngineOptions, secondary: EngineOptions) : this(
        10, null, if (context.applicationContext != null) context.applicationContext else context, secondary, primary
    )

    /**
     * Fills the holder fields according to kind; any kind not listed below gets the flow-based
     * layout.
     */
    constructor(kind: Int) : this(kind, null, null, null, null) {
        when (kind) {
            5 -> {
                // Kind 5 gets two fresh objects in target and payload, so they are non-null
                // monitors for the synchronized engine getters.
                target = Any()
                payload = Any()
            }
            // MediaCodec.CryptoInfo is only built on SDK level 16 or higher; on lower levels extra
            // stays null.
            20 -> extra = if (PlatformInfo.sdkLevel >= 16) MediaCodec.CryptoInfo() else null
            21 -> {
                this.kind = 21
                payload = SparseArray<Any>()
                channelFieldA = SparseBooleanArray()
                // Kind 21 keeps its selector parameters in an AtomicReference so they can be
                // swapped as a whole.
                extra = AtomicReference(SelectorParameters())
            }
            else -> {
                // In the default layout, target holds a mutable value flow that starts at 0 and
                // payload holds a read-only view of it.
                val state = ValueFlows.create(0L)
                target = state
                payload = ReadOnlyValueFlow(state)
                // The event flow goes in channelFieldA, where sendEvent posts to it, and extra
                // exposes a read-only view of the same flow.
                val events = EventFlows.create(64, 5, null)
                channelFieldA = events
                extra = ReadOnlyEventFlow(events)
            }
        }
    }

    /**
     * Kind 0 is the status-check form: checkStatus reads the remote client from target and the
     * routes from channelFieldA, which starts as StatusRoutes.DEFAULT.
     */
    constructor(remote: RemoteClient, secureStore: SecureStore) :
        this(0, EpochClock(16), remote, secureStore, StatusRoutes.DEFAULT)

    /**
     * Kind 3 is the daily-claim form: extra is the async lock, target reads the stored date,
     * payload writes it and channelFieldA supplies the current time in milliseconds.
     */
    constructor(settingsStore: SettingsStore) : this(
        3, AsyncLockImpl(), StoredDateReader(settingsStore, null), StoredDateWriter(settingsStore, null), NowMillis
    )

    /**
     * Kind 2 is the config form used by applyConfig and requestPlacement. The identity provider
     * goes in target here, and the body then fills the other fields from the shared manager.
     */
    constructor(adConfigFlow: AdConfigSource, identityProvider: IdentityProvider) :
        this(2, null, identityProvider, null, null) {
        // Every kind-2 instance takes the same process-wide AdManager, so config state is shared
        // between instances.
        val manager = AdManagers.shared.value as AdManager
        payload = manager
        // Reading the config source is deferred through a lazy holder, so nothing is read at
        // construction time.
        channelFieldA = SdkSupport.lazyOf(ConfigSourceLambda(adConfigFlow, 3))
        extra = manager.publicState
    }

    /**
     * Validates the config, then either records a failure, reports a config change or returns the
     * current state, or starts a load on the main thread. It returns the manager's public state as
     * it stands after that step.
     */
    fun applyConfig(context: Context, config: AdConfig, nowEpochSeconds: Long): AdState {
        val manager = this.payload as AdManager
        val appIdentity = (this.target as IdentityProvider).invoke() as AppIdentity
        val applicationId = appIdentity.applicationId
        val certSha1 = appIdentity.certSha1
        val certSha256 = appIdentity.certSha256
        val environment = appIdentity.environment
        val channel = appIdentity.channel
        val versionCode = appIdentity.versionCode
        IdentitySnapshot(applicationId, certSha1, certSha256, environment, channel, appIdentity.versionName, versionCode)

        // The checks run in a fixed order and the first one that fails decides the error. For
        // example, a disabled config reports ADS_DISABLED even when its app id is also malformed.
        val validation: Any = run validate@{
            val allowed = config.allowedIdentity
            if (!config.enabled) return@validate ConfigInvalid(ConfigError.ADS_DISABLED)
            if (!ConfigPatterns.APP_ID.matches(config.appId.trim())) {
                return@validate ConfigInvalid(ConfigError.INVALID_APP_ID)
            }
            if (config.version <= 0L) return@validate ConfigInvalid(ConfigError.INVALID_CONFIG_VERSION)
            if (config.expiresAt <= nowEpochSeconds) return@validate ConfigInvalid(ConfigError.CONFIG_EXPIRED)
            // Timeouts are bounded on both ends: 500 and 120000 ms pass, 499 or 120001 ms fail
            // with INVALID_TIMEOUT.
            if (config.timeoutMillis !in 500L..120000L) return@validate ConfigInvalid(ConfigError.INVALID_TIMEOUT)
            if (applicationId != allowed.applicationId) {
                return@validate ConfigInvalid(ConfigError.APPLICATION_ID_MISMATCH)
            }
            // Both fingerprints are normalized before they are compared, so differences the
            // normalizer removes do not cause a mismatch. A fingerprint that is blank after
            // normalizing always fails, even if the allowed value is also blank.
            val sha1 = Fingerprints.normalize(certSha1)
            val allowedSha1 = Fingerprints.normalize(allowed.certSha1)
            if (sha1.isBlank() || sha1 != allowedSha1) {
                return@validate ConfigInvalid(ConfigError.CERTIFICATE_SHA1_MISMATCH)
            }
            val sha256 = Fingerprints.normalize(certSha256)
            val allowedSha256 = Fingerprints.normalize(allowed.certSha256)
            if (sha256.isBlank() || sha256 != allowedSha256) {
                return@validate ConfigInvalid(ConfigError.CERTIFICATE_SHA256_MISMATCH)
            }
            if (environment != allowed.environment) return@validate ConfigInvalid(ConfigError.ENVIRONMENT_MISMATCH)
            if (channel != allowed.channel) return@validate ConfigInvalid(ConfigError.CHANNEL_MISMATCH)
            // The allowed version range is inclusive: with min 10 and max 20, codes 10 and 20 pass
            // and 21 fails.
            if (versionCode < allowed.minVersionCode || versionCode > allowed.maxVersionCode) {
                return@validate ConfigInvalid(ConfigError.VERSION_NOT_ALLOWED)
            }
            // Every placement must have a matching id and a timeout in the same 500 to 120000 ms
            // range. One bad placement rejects the whole config.
            for (entry in config.placements.entries) {
                val placement = entry.value as PlacementConfig
                val valid = ConfigPatterns.PLACEMENT_ID.matches(placement.id.trim()) &&
                    placement.timeoutMillis in 500L..120000L
                if (!valid) return@validate ConfigInvalid(ConfigError.INVALID_PLACEMENT)
            }
            ConfigValid
        }

        // A rejected config clears the active config and publishes the failed state under the
        // manager lock, so readers never see the old config next to the failed state.
        if (validation is ConfigInvalid) {
            val error = validation.error
            return synchronized(manager.lock) {
                manager.activeConfig = null
                val failed = AdStateFailed(error)
                manager.state.update(null, failed)
                failed
            }
        }

        // Short fingerprint of the app id, used to detect a config switch between calls.
        val appId = config.appId
        // A blank app id is fingerprinted as the literal "empty" instead of a digest.
        val hash = if (appId.isBlank()) {
            "empty"
        } else {
            val digest = MessageDigest.getInstance("SHA-256").digest(appId.toByteArray(Charsets.UTF_8))
            val hex = digest.joinToString("", transform = ByteTransform(3))
            // Keeps the first 12 characters of the hex digest when the digest is at least that
            // long.
            hex.take(12.coerceIn(4, hex.length))
        }

        val outcome: Any = synchronized(manager.lock) {
            val previousHash = manager.configHash
            // A different fingerprint from an earlier call drops the active config and publishes a
            // config-changed state. The stored fingerprint is not replaced, so a later call with
            // either app id returns a config-changed state again.
            if (previousHash != null && previousHash != hash) {
                manager.activeConfig = null
                val changed = AdStateConfigChanged(previousHash, hash)
                manager.state.update(null, changed)
                ImmediateResult(changed)
            } else if (manager.state.value is AdStateConfigChanged) {
                ImmediateResult(manager.state.value as AdState)
            } else {
                // Only from this point on is the new config stored; a halted manager publishes the
                // halted state and does not load.
                manager.configHash = hash
                manager.activeConfig = config
                if (manager.halted) {
                    val halted = AdStateHalted(config.version)
                    manager.state.update(null, halted)
                    ImmediateResult(halted)
                } else if (manager.loading) {
                    ImmediateResult(manager.state.value as AdState)
                } else {
                    manager.loading = true
                    // Each new load increments the generation, which identifies this load within
                    // the pending request.
                    manager.generation += 1
                    val generation = manager.generation
                    val loadingState = AdStateLoading(config.version)
                    manager.state.update(null, loadingState)
                    PendingLoad(generation, config)
                }
            }
        }
        if (outcome is ImmediateResult) {
            return outcome.state
        }
        val pending = outcome as PendingLoad
        // The load task gets the application context when one exists, otherwise the given context.
        val appContext = context.applicationContext ?: context
        val mainThread = manager.mainThread
        val task = ManagerLoadBlock(8, manager, appContext, pending)
        // The load always runs on the main thread: it runs right away when the caller is already
        // there, otherwise it is posted to the manager's main-thread handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.invoke()
        } else {
            (mainThread.second as Handler).post(BlockRunnable(task, 2))
        }
        // When the task ran inline, the returned state may already show its result; when it was
        // posted, this is usually the loading state.
        return manager.publicState.source.value as AdState
    }

    /**
     * Sends one ad request and follows redirects until a 2xx response arrives. It throws
     * AdRequestException with code 0 for HTTP errors or bad redirects, 3 for an empty body that is
     * not allowed and 2 for I/O failures.
     */
    override fun apply(input: Any?): Any? {
        val adInput = input as AdRequestInput
        val request = adInput.request
        val url = request.url
        val signals = adInput.signals
        // This form keeps the cookie in extra, the SDK version in payload, the connection opener
        // in channelFieldA and the Context in target.
        val cookie = this.extra as String?
        val sdkVersion = this.payload as String?
        val opener = this.channelFieldA as ConnectionOpener

        try {
            val response = AdResponse()
            SdkSupport.info("SDK version: $sdkVersion")
            SdkSupport.debug("AdRequestServiceImpl: Sending request: $url")
            var currentUrl = URL(url)
            // Headers are gathered across every hop, so values from redirect responses are merged
            // into the final response's header map.
            val headers = HashMap<String?, MutableList<String>>()
            // Latency is measured with elapsedRealtime, so wall-clock changes do not affect it; it
            // covers every redirect hop.
            val startTime = SystemClock.elapsedRealtime()
            var redirects = 0
            while (true) {
                val connection = currentUrl.openConnection() as HttpURLConnection
                try {
                    SdkServices.instance.util.configureConnection(this.target as Context, sdkVersion, connection)
                    if (!TextUtils.isEmpty(cookie)) {
                        connection.addRequestProperty("Cookie", cookie)
                    }
                    // The PII cookie headers are added only when the request allows PII and the
                    // signals contain a "pii" object; each header is sent only when its value is
                    // non-empty.
                    if (request.includePii) {
                        val pii = signals.optJSONObject("pii")
                        if (pii != null) {
                            if (!TextUtils.isEmpty(pii.optString("doritos", ""))) {
                                connection.addRequestProperty("x-afma-drt-cookie", pii.optString("doritos", ""))
                            }
                            if (!TextUtils.isEmpty(pii.optString("doritos_v2", ""))) {
                                connection.addRequestProperty("x-afma-drt-v2-cookie", pii.optString("doritos_v2", ""))
                            }
                        } else {
                            SdkSupport.warn("DSID signal does not exist.")
                        }
                    }
                    val body = request.body
                    var bodyBytes: ByteArray? = null
                    // A non-empty body switches the connection to output with a fixed-length
                    // stream sized to the encoded bytes, so the content length is known before
                    // writing.
                    if (!TextUtils.isEmpty(body)) {
                        connection.setDoOutput(true)
                        val bytes = body!!.toByteArray(Charset.defaultCharset())
                        bodyBytes = bytes
                        connection.setFixedLengthStreamingMode(bytes.size)
                        var stream: BufferedOutputStream? = null
                        try {
                            stream = BufferedOutputStream(connection.getOutputStream())
                            stream.write(bytes)
                        } finally {
                            // The stream is closed in finally, so it is released even when writing
                            // fails.
                            IoUtils.closeQuietly(stream)
                        }
                    }
                    val logger = NetworkLogger(0)
                    logger.logRequest(connection, bodyBytes)
                    val responseCode = connection.getResponseCode()
                    // A header key seen on an earlier hop gets the new values appended; a new key
                    // gets its own copied list.
                    for ((key, value) in connection.getHeaderFields()) {
                        if (headers.containsKey(key)) {
                            headers[key]!!.addAll(value)
                        } else {
                            headers[key] = ArrayList(value)
                        }
                    }
                    logger.logResponse(connection, responseCode)
                    // Codes 200 to 299 go to the success branch, 300 to 399 are treated as
                    // redirects and all other codes throw.
                    if (responseCode < 200 || responseCode >= 300) {
                        if (responseCode < 300 || responseCode >= 400) {
                            SdkSupport.error("Received error HTTP response code: $responseCode")
                            throw AdRequestException("Received error HTTP response code: $responseCode", 0)
                        }
                        val headerField = connection.getHeaderField("Location")
                        if (TextUtils.isEmpty(headerField)) {
                            SdkSupport.error("No location header to follow redirect.")
                            throw AdRequestException("No location header to follow redirect", 0)
                        }
                        // A Location value that is not a valid URL makes the URL constructor throw
                        // here.
                        currentUrl = URL(headerField)
                        // The redirect count is checked after it is incremented, so with a limit
                        // of 3 the third redirect is still followed and the fourth throws.
                        redirects++
                        if (redirects > ClientSettings.instance.flags.read(Flags.MAX_REDIRECTS) as Int) {
                            SdkSupport.error("Too many redirects.")
                            throw AdRequestException("Too many redirects", 0)
                        }
                    } else {
                        val reader = InputStreamReader(connection.getInputStream())
                        val text = try {
                            reader.readText()
                        } finally {
                            IoUtils.closeQuietly(reader)
                        }
                        // The response body is passed to the network logger only when that logging
                        // is enabled.
                        if (NetworkLogger.isEnabled()) {
                            logger.log(
                                "onNetworkResponseBody",
                                CallbackCase(text.toByteArray(Charset.defaultCharset()), 17)
                            )
                        }
                        response.statusCode = responseCode
                        response.body = text
                        response.headers = headers
                        // An empty body is treated as No Fill unless the empty-response flag is
                        // set.
                        if (TextUtils.isEmpty(text) &&
                            !(ClientSettings.instance.flags.read(Flags.ALLOW_EMPTY_RESPONSE) as Boolean)
                        ) {
                            throw AdRequestException("No Fill", 3)
                        }
                        response.latencyMillis = SystemClock.elapsedRealtime() - startTime
                        return response
                    }
                } finally {
                    // Each hop's connection is disconnected in finally, both before the next
                    // redirect and after the final response.
                    connection.disconnect()
                }
            }
        } catch (e: IOException) {
            SdkSupport.error("Error while connecting to ad server: ${e.message}")
            throw AdRequestException("Error connecting to ad server:${e.message}", 2)
        }
    }

    /**
     * Returns true when no claim has been stored for today, that is, when the stored date differs
     * from today's date in the chosen zone; it writes nothing. It holds the same lock as
     * claimToday, so a check never runs in the middle of a claim.
     */
    suspend fun canClaimToday(timeZone: String?): Boolean {
        val lock: AsyncLock = this.extra as AsyncLockImpl
        lock.lock(null)
        try {
            // An invalid or null time zone falls back to "Asia/Shanghai", so "today" is computed
            // in that zone.
            val zone = (if (CommonUtils.isValidTimeZone(timeZone)) timeZone else null) ?: "Asia/Shanghai"
            val stored = (this.target as StoredDateReader).invoke()
            return stored != CommonUtils.formatDate(((channelFieldA as () -> Any?)() as Number).toLong(), zone)
        } finally {
            lock.unlock(null)
        }
    }

    /**
     * Needs the default-kind layout, where channelFieldA holds the event flow.
     */
    fun sendEvent(event: UiEvent) {
        (this.channelFieldA as EventFlow).post(event)
    }

    /**
     * Writes this request as a "params" object holding the first line, the headers and an optional
     * body. The caller must have an object open, because the name is written before the object
     * starts.
     */
    @Throws(IOException::class)
    override fun writeTo(writer: JsonWriter) {
    val uri = target as String
    val verb = payload as String
    val headers = channelFieldA as Map<String?, String?>
    val byteArray = extra as ByteArray?
    writer.name("params")
    writer.beginObject()
    writer.name("firstline")
    writer.beginObject()
    writer.name("uri")
    writer.value(uri)
    writer.name("verb")
    writer.value(verb)
    writer.endObject()

    NetworkLogger.writeHeaders(writer, headers)

    if (byteArray != null) {
      writer.name("body")
      // Flag 0 is Base64.DEFAULT; the body field is left out entirely when there are no bytes.
      writer.value(Base64.encodeToString(byteArray, 0))
    }
    writer.endObject()
  }

    /**
     * Must be called on the main thread. A RemoteException from the remote listener is logged and
     * not passed on to the adapter.
     */
    fun onBannerFailedToLoad(i: Int) {
        CommonUtils.checkMainThread("#008 Must be called on the main UI thread.")
        SdkSupport.debug("Adapter called onAdFailedToLoad with error. $i")
        try {
            (this.target as RemoteAdapterListener).onAdFailedToLoad(i)
        } catch (e: RemoteException) {
            SdkSupport.errorWithCause("#007 Could not call remote method.", e)
        }
    }

    /**
     * Works like the banner failure callback: it checks the main thread and forwards the error
     * code to the remote listener, logging a RemoteException instead of throwing it.
     */
    fun onInterstitialFailedToLoad(i: Int) {
        CommonUtils.checkMainThread("#008 Must be called on the main UI thread.")
        SdkSupport.debug("Adapter called onAdFailedToLoad with error $i.")
        try {
            (this.target as RemoteAdapterListener).onAdFailedToLoad(i)
        } catch (e: RemoteException) {
            SdkSupport.errorWithCause("#007 Could not call remote method.", e)
        }
    }

    /**
     * Chooses its work by kind: 6 runs the function in the script engine, 15 loads from a URI and
     * any other kind loads through an adapter runner with a timeout.
     */
    override fun transform(value: Any?): AdFuture {
        when (kind) {
            6 -> return runInEngine(value)
            15 -> return (target as AdLoaderFactory).loadFromUri(
                payload as Uri, channelFieldA as AdRequestContext, extra as AdConfiguration
            )
            else -> {
                val loadContext = target as AdapterLoadContext
                val adConfig = payload as AdConfiguration
                val runner = channelFieldA as AdapterRunner
                val requestContext = extra as AdRequestContext
                val tracker = loadContext.latencyTracker as LatencyTracker
                // The adapter load is wrapped so that it fails once the configured timeout in
                // milliseconds passes, using the context's scheduler.
                val future = FutureUtils.withTimeout(
                    runner.load(requestContext, adConfig), adConfig.timeoutMillis,
                    TimeUnit.MILLISECONDS, loadContext.scheduler as ScheduledExecutorService
                )
                val startTime = SystemClock.elapsedRealtime()
                val label = adConfig.latencyLabel
                // Latency is recorded only when the configuration has a label; the callback runs
                // on a direct executor when the future completes.
                if (label != null) {
                    val callback = LatencyCallback()
                    callback.tracker = tracker
                    callback.label = label
                    callback.startTime = startTime
                    FutureUtils.addCallback(future, callback, ExecutorKinds.direct)
                }
                return future
            }
        }
    }

    /**
     * Same main-thread check and forwarding of the error code as the other failure callbacks.
     */
    fun onNativeFailedToLoad(i: Int) {
        CommonUtils.checkMainThread("#008 Must be called on the main UI thread.")
        SdkSupport.debug("Adapter called onAdFailedToLoad with error $i.")
        try {
            (this.target as RemoteAdapterListener).onAdFailedToLoad(i)
        } catch (e: RemoteException) {
            SdkSupport.errorWithCause("#007 Could not call remote method.", e)
        }
    }

    /**
     * Stores the native mapping in payload and clears channelFieldA before telling the remote
     * listener, so the loaded ad is already in place when the listener is told.
     */
    fun onNativeAdLoaded(adapter: MediationNativeAdapter, result: NativeAdMapping) {
        CommonUtils.checkMainThread("#008 Must be called on the main UI thread.")
        SdkSupport.debug("Adapter called onAdLoaded.")
        this.payload = result
        this.channelFieldA = null
        if (adapter !is AdMobAdapter) {
            AdVideoController().setLifecycleCallback(AdVideoCallback())
        }
        try {
            (this.target as RemoteAdapterListener).onAdLoaded()
        } catch (e: RemoteException) {
            SdkSupport.errorWithCause("#007 Could not call remote method.", e)
        }
    }

    /**
     * Creates the primary engine loader once, while holding payload's monitor, and caches it in
     * extra. Later calls return the cached loader whatever context they pass. payload must not be
     * null.
     */
    fun getPrimaryEngine(context: Context, versionInfo: SdkVersionInfo): ScriptEngineLoader {
    synchronized(payload!!) {
      if (this.extra == null) {
        var context2 = context.applicationContext
        if (context2 == null) {
          context2 = context
        }
        val key = Flags.PRIMARY_ENGINE_SOURCE
        // The engine source name comes from a client flag read when the loader is first created.
        val name = ClientSettings.instance.flags.read(key) as String
        this.extra = ScriptEngineLoader(context2, versionInfo, name)
      }
      return this.extra as ScriptEngineLoader
    }
  }

    fun wrapSet(tasks: Set<*>): ListenerSet {
        return ListenerSet(tasks)
    }

    /**
     * Mirrors getPrimaryEngine but locks on target and caches in channelFieldA. Because the two
     * engines use different monitors, they can be created at the same time.
     */
    fun getSecondaryEngine(context: Context, versionInfo: SdkVersionInfo): ScriptEngineLoader {
    synchronized(target!!) {
      if (this.channelFieldA == null) {
        var context2 = context.applicationContext
        if (context2 == null) {
          context2 = context
        }
        val key = Flags.SECONDARY_ENGINE_SOURCE
        val name = ClientSettings.instance.flags.read(key) as String
        this.channelFieldA = ScriptEngineLoader(context2, versionInfo, name)
      }
      return this.channelFieldA as ScriptEngineLoader
    }
  }

    /**
     * Runs on a kind-7 instance built by runInEngine: extra is the kind-6 owner, target the engine
     * lease, payload the call arguments and channelFieldA the result future.
     */
    override fun accept(value: Any?) {
        val engine: JsEngine = value as JsEngineImpl
        val owner = this.extra as AdRequestHandler
        val handle = this.target as EngineHandle
        val args = this.payload
        val future = this.channelFieldA as ResultFuture
        try {
            val requestId = SdkUtils.newRequestId()
            // The result handler is registered under the request id before the script call, so a
            // reply that arrives right away can still be matched to it.
            JsCallbacks.instance.register(requestId, JsResultHandler(owner, handle, future))
            val message = JSONObject()
            message.put("id", requestId)
            message.put("args", (owner.payload as ArgsSerializer).toJson(args))
            // The message has the shape {"id": requestId, "args": serialized args} and is sent to
            // the function named in the owner's extra.
            engine.invokeJavascript(owner.extra as String, message)
        } catch (e: Exception) {
            // On failure the future is failed and the lease is released in finally, so the engine
            // is returned even if failing the future throws.
            try {
                future.setFailure(e)
                SdkSupport.warnWithCause("Unable to invokeJavascript", e)
            } finally {
                handle.release()
            }
        }
    }

    /**
     * Acquires an engine from the pool and returns a future that finishes when the JavaScript
     * reply arrives or the call fails.
     */
    fun runInEngine(input: Any?): ResultFuture {
        val task = ResultFuture()
        val lease = (channelFieldA as EnginePool).acquire()
        // When the lease is ready, a kind-7 handler performs the call; the second callback gets
        // the same task and lease for the case where the lease does not become ready.
        lease.whenReady(AdRequestHandler(7, this, lease, input, task), FutureCallbackCase(2, task, lease))
        return task
    }

    /**
     * Under the async lock, compares the stored date with today's date. A match returns
     * AlreadyConsumedToday without writing; otherwise today is stored and ClaimedToday is
     * returned.
     */
    suspend fun claimToday(timeZone: String?): ClaimResult {
        val lock: AsyncLock = this.extra as AsyncLockImpl
        lock.lock(null)
        try {
            val zone = (if (CommonUtils.isValidTimeZone(timeZone)) timeZone else null) ?: "Asia/Shanghai"
            val today = CommonUtils.formatDate(((channelFieldA as () -> Any?)() as Number).toLong(), zone)
            val stored = (this.target as StoredDateReader).invoke() as String?
            if (stored == today) {
                return ClaimResult.AlreadyConsumedToday
            }
            (this.payload as StoredDateWriter).invoke(today)
            return ClaimResult.ClaimedToday
        } finally {
            lock.unlock(null)
        }
    }

    /**
     * Kind 16 launches a plain overlay; any other kind launches a rewarded overlay. Both read the
     * renderer, web view, config and component future from the same fields.
     */
    override fun launch(context: Context, userInitiated: Boolean) {
        when (kind) {
            16 -> {
                val renderer = target as AdRenderer
                val webView = payload as AdWebView
                val adConfig = channelFieldA as AdConfiguration
                val future = extra as ResultFuture
                try {
                    webView.setOverlayShown(true)
                    val locked = SdkUtils.isScreenLocked(renderer.context)
                    // The last option is fixed to false here, while the rewarded branch takes it
                    // from the config's close-button setting.
                    val options = OverlayOptions(locked, userInitiated, adConfig.immersive, false)
                    // future.get() blocks until the overlay component is available; an exception
                    // there leads to the catch block.
                    val listener = (future.get() as OverlayComponent).overlayListener.get() as OverlayListener
                    val versionInfo = renderer.versionInfo as SdkVersionInfo
                    OverlayStarter.start(
                        context,
                        AdOverlayInfoParcel(listener, webView, adConfig.orientation, versionInfo, adConfig.overlayTag, options),
                        true
                    )
                } catch (e: Exception) {
                    // When the launch fails, the overlay-shown mark is reset, so the web view does
                    // not stay marked as showing.
                    webView.setOverlayShown(false)
                    SdkSupport.warnWithCause("Unable to launch overlay.", e)
                }
            }
            else -> {
                val renderer = target as AdRenderer
                var webView = payload as AdWebView
                val adConfig = channelFieldA as AdConfiguration
                val future = extra as ResultFuture
                try {
                    val component = future.get() as RewardedOverlayComponent
                    if (webView.needsNewWebView()) {
                        if (ClientSettings.instance.flags.read(Flags.RECREATE_OVERLAY_WEBVIEW) as Boolean) {
                            // A fresh web view is built only when the current one needs replacing
                            // and the recreate flag is on. It gets the reward handler, tracking,
                            // ready and render listeners and the config's ad size before it is
                            // shown.
                            webView = renderer.webViewFactory.create(renderer.renderConfig.spec)
                            val rewardHandler = component.rewardListener.get() as RewardHandler
                            webView.addMessageHandler("/reward", HandlerCase(rewardHandler, 3))
                            val relay = EventRelay(16)
                            webView.getView()
                            (component.webViewTracker.get() as WebViewTracker).track(webView, true)
                            webView.getAdClient().addReadyListener(PairHolder(relay, webView))
                            webView.getAdClient().addRenderListener(CallbackCase(webView, 26))
                            val size = adConfig.adSize
                            webView.setAdSize(size.width, size.height)
                        }
                    }
                    // Marks the overlay as shown before starting it. Any exception in this branch
                    // is logged and not rethrown to the caller.
                    webView.setOverlayShown(true)
                    val locked = SdkUtils.isScreenLocked(renderer.context)
                    val options = OverlayOptions(locked, userInitiated, adConfig.immersive, adConfig.closeButtonHidden)
                    val listener = (future.get() as RewardedOverlayComponent).overlayListener.get() as OverlayListener
                    val versionInfo = renderer.versionInfo as SdkVersionInfo
                    OverlayStarter.start(
                        context,
                        AdOverlayInfoParcel(listener, webView, adConfig.orientation, versionInfo, adConfig.overlayTag, options),
                        true
                    )
                } catch (e: Exception) {
                    SdkSupport.warnWithCause("Unable to launch rewarded overlay.", e)
                }
            }
        }
    }

    /**
     * Passes the request to the shared AdManager stored in payload, so it needs a kind-2 instance.
     */
    fun requestPlacement(placement: PlacementRequest): PlacementResult {
        return AdManager.requestPlacement(payload as AdManager, placement)
    }

    companion object {
        @JvmStatic
        fun applyConfigNow(handler: AdRequestHandler, context: Context, config: AdConfig): AdState {
            // Converts the current time from milliseconds to whole seconds, the unit applyConfig
            // compares against expiresAt.
            return handler.applyConfig(context, config, System.currentTimeMillis() / 1000L)
        }

        @JvmStatic
        fun isModeEnabled(mode: Int, lenient: Boolean): Boolean {
            // Only the low two bits count. For example, mode 7 gives 3 and is enabled; mode 6
            // gives 2 and is enabled only when lenient; mode 5 gives 1 and is disabled.
            val bits = mode and 3
            return bits == 3 || lenient && bits == 2
        }

        @JvmStatic
        suspend fun checkStatus(handler: AdRequestHandler, value: String): Any {
            val routes = handler.channelFieldA as StatusRoutes
            val enabled = routes.enabled
            val paramName = routes.paramName
            val path = routes.path
            if (!enabled) {
                return StatusUnchanged
            }
            val baseUrl = routes.baseUrl
            if (baseUrl == null || !StatusRoutes.BASE_URL_PATTERN.matches(baseUrl) || path == null ||
                !StatusRoutes.PATH_PATTERN.matches(path) || paramName == null ||
                !StatusRoutes.PARAM_PATTERN.matches(paramName)
            ) {
                return StatusUnchanged
            }
            val result = try {
                (handler.target as RemoteClient).post(path, emptyMap(), mapOf(paramName to value)) as RemoteResult
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                return StatusUnchanged
            }
            val body = result.body
            val outcome = result.outcome
            val json = body as? JsonObjectNode
            // Only a JSON object whose single key is "status" is read; an object with extra keys
            // counts as unchanged.
            if (json != null && json.fields.keys == setOf("status")) {
                // The status value is trimmed before it is compared. Outcome 1 with "revoked"
                // gives StatusRevoked, outcome 0 with "rejected" gives StatusRejected, and every
                // other combination falls through to StatusUnchanged.
                if (outcome == 1) {
                    val primitive = json.get("status") as? JsonPrimitiveNode
                    val status = primitive?.let { JsonNodes.textOrNull(it) }?.trim()
                    if (status == "revoked") {
                        return StatusRevoked
                    }
                }
                if (outcome == 0) {
                    val primitive = json.get("status") as? JsonPrimitiveNode
                    val status = primitive?.let { JsonNodes.textOrNull(it) }?.trim()
                    if (status == "rejected") {
                        return StatusRejected
                    }
                }
            }
            return StatusUnchanged
        }
    }
}
