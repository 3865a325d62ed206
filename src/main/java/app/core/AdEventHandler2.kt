/*
 * Works as one adapter that serves many unrelated callback interfaces: the kind chosen by the
 * constructor picks which branch of each shared callback runs, and target holds the single
 * collaborator that branch casts and drives. Ad-network callbacks are mostly turned into
 * SparseArray messages sent to a bridge callback, or into guarded state changes on a
 * RewardedAdSession under its lock, followed by tracker events. Other paths flush offline signals
 * from SQLite into a logger, build async results, check moderation tickets and record a config
 * hash with compare-and-set. Every method casts target without checking it, so the constructor
 * used must match the callbacks the instance will receive.
 */
package app.core

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.SparseArray
import com.bytedance.msdk.adapter.gdt.base.proto.MediationBaseAdBridge
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.comm.util.AdError
import java.io.StringReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements every listener interface at once so that one instance can be registered wherever any
 * of them is expected; only the methods that fit the instance's kind and target do meaningful
 * work.
 */
class AdEventHandler2 : ResultConsumer, RewardedAdListener, NativeADMediaListener, NativeADEventListener,
    UnifiedBannerADListener, UnifiedInterstitialMediaListener, UnifiedInterstitialADListener,
    FutureCallbackListener, LoadFailureListener, ImageLoadListener, AsyncTransformer, DatabaseTask,
    RewardedVideoStarter, FailureListener, ScheduledAction {

    /**
     * Branch selector fixed at construction. Each when in this class lists a few kinds, and any
     * kind not listed falls to the else branch, so an unlisted kind behaves like the default case.
     */
    val kind: Int
    /**
     * The one collaborator for this instance, typed Any so each constructor can store a different
     * object; each callback casts it to the type its branch expects, and a wrong type fails with
     * ClassCastException.
     */
    var target: Any? = null

    /**
     * Leaves target null, so this form suits only callbacks that never read target, such as the
     * empty overrides or onFailure2 with kind 25.
     */
    constructor(kind: Int, z: Boolean) {
        this.kind = kind
    }

    /**
     * General form pairing any collaborator with an explicit kind; the caller must keep the two
     * consistent, because nothing here checks that target has the type the kind's branches cast
     * to.
     */
    constructor(o: Any?, kind: Int) {
        this.kind = kind
        this.target = o
    }

    /**
     * Fixes kind at 17 and keeps the Context for canHandleIntent, which reads its package manager.
     */
    constructor(context: Context) {
        kind = 17
        // Rejects a null Context here, at construction, rather than when canHandleIntent first
        // runs.
        ArgumentChecks.checkNotNull(context, "Context can not be null")
        target = context
    }

    /**
     * Kind 3 pairs with fetchValidatedResponse, which casts target back to ModerationQueries.
     */
    constructor(queries: ModerationQueries) {
        kind = 3
        target = queries
    }

    /**
     * For kind 9, target becomes an empty AtomicReference that recordConfigHash later compares and
     * sets; every other kind gets a Handler bound to the main looper.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            9 -> target = AtomicReference<ConfigStamp?>(null)
            else -> target = Handler(Looper.getMainLooper())
        }
    }

    /**
     * Kind 2 is not named in any when here, so this instance always takes the else branch of the
     * switching callbacks.
     */
    constructor(bridge: AdBridge) {
        kind = 2
        target = bridge
    }

    /**
     * Kind 10 owns a cached-style pool: no core threads, no upper thread limit, a SynchronousQueue
     * that hands each task straight to a thread (creating one if none is idle), and idle threads
     * reclaimed after 60 seconds.
     */
    constructor(threadFactory: WorkerThreadFactory) {
        kind = 10
        target = ThreadPoolExecutor(
            0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS,
            SynchronousQueue<Runnable>(), threadFactory
        )
    }

    companion object {
        @JvmStatic
        fun validateRequest(ticket: ModerationTicket) {
            val status = ticket.status
            val ticketTarget = ticket.target
            if (status == TicketStatus.Pending && ticket.reportCount >= 1 &&
                ticket.permissions.contains(ModerationPermission.ReviewReport) &&
                ticketTarget.state == "resolved" && ticketTarget.verified && ticketTarget.revision >= 1
            ) {
                // Reached only when every earlier test passed; an unknown kind key still falls
                // through to the throw below.
                if (ContentKind.fromKey(ticketTarget.kindKey) != null) {
                    return
                }
            }
            throw ModerationException(ModerationError.Rejected, "")
        }
    }

    /**
     * Lets the value deliver itself to the target, so the value must be a Deliverable and target a
     * DeliveryTarget.
     */
    override fun onResult(o: Any?) {
        val deliveryTarget = target as DeliveryTarget
        (o as Deliverable).deliverTo(deliveryTarget)
    }

    /**
     * Kind 25 ignores failures. Other kinds notify the banner task's listener with an error
     * converted from the throwable, then report the throwable.
     */
    override fun onFailure2(e: Throwable) {
        when (kind) {
            25 -> {}
            else -> {
                val task = target as BannerLoadTask
                (task.listener as BannerLoadListener).notifyFailure(AdErrors.fromThrowable(e))
                ErrorReporter.report("DelayedBannerAd.onFailure", e)
            }
        }
    }

    override fun onStatusCode(i: Int) {}

    /**
     * Takes an open database and reads every stored offline signal. It packs them, with the
     * package name, device model, both request counters and the current time, into one
     * OfflineSignals message. The message and a status built from the holder's SignalConfig are
     * attached to the logger and logged, then the stored signals are cleared and both counters
     * reset. The holder must carry the logger in first, a Context in second and the config in
     * third. Always returns null.
     */
    override fun apply(o: Any?): Any? {
        val holder = target as ValueHolder
        val database = o as SQLiteDatabase
        val i = 0
        val integer = 0
        val list = ArrayList<Any?>()
        // Reads all rows, fetching only the serialized blob column.
        val cursor = database.query(
            "offline_signal_contents", arrayOf("serialized_proto_data"), null, null,
            null, null, null
        )
        while (cursor.moveToNext()) {
            val blob = cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_proto_data"))
            // A row that fails to parse is logged and skipped, so one bad blob does not stop the
            // rest from being sent; it is still removed by the delete below.
            try {
                list.add(OfflineSignal.parseFrom(blob))
            } catch (be: ProtoParseException) {
                AdLog.logError("Unable to deserialize proto from offline signals database:")
                AdLog.logError(be.message)
            }
        }
        cursor.close()
        val builder = OfflineSignals.newBuilder()
        val packageName = (holder.second as Context).packageName
        // Each setter is preceded by copyOnWrite so the builder's instance is a private copy
        // before it is changed.
        builder.copyOnWrite()
        OfflineSignals.setPackageName(builder.instance as OfflineSignals, packageName)
        val model = Build.MODEL
        builder.copyOnWrite()
        OfflineSignals.setDeviceModel(builder.instance as OfflineSignals, model)
        // Statistic 1 feeds the failed-request count and statistic 2 below feeds the total; both
        // are read before the reset at the end.
        val failedRequests = OfflineSignalDatabase.readStatistic(database, 1)
        builder.copyOnWrite()
        OfflineSignals.setFailedRequests(builder.instance as OfflineSignals, failedRequests)
        builder.copyOnWrite()
        OfflineSignals.addAllSignals(builder.instance as OfflineSignals, list)
        val totalRequests = OfflineSignalDatabase.readStatistic(database, 2)
        builder.copyOnWrite()
        OfflineSignals.setTotalRequests(builder.instance as OfflineSignals, totalRequests)
        val currentTimeMillis = System.currentTimeMillis()
        builder.copyOnWrite()
        OfflineSignals.setTimestamp(builder.instance as OfflineSignals, currentTimeMillis)
        val signals = builder.build() as OfflineSignals
        val logger = holder.first as ClearcutLogger
        // The logger is locked while its event is edited. A disabled logger leaves the event
        // untouched, and a NullPointerException along the event chain is reported instead of
        // thrown.
        synchronized(logger) {
            if (logger.enabled) {
                try {
                    logger.event.offlineSignals = signals
                } catch (e1: NullPointerException) {
                    AdServices.instance.exceptionReporter.report("AdMobClearcutLogger.modify", e1)
                }
            }
        }
        val status = OfflineSignalStatus()
        status.primaryValue = (holder.third as SignalConfig).primaryValue
        status.secondaryValue = (holder.third as SignalConfig).secondaryValue
        // State becomes 2 when the config is disabled and 0 otherwise.
        status.state = if (!(holder.third as SignalConfig).enabled) 2 else i
        val statusLogger = holder.first as ClearcutLogger
        synchronized(statusLogger) {
            if (statusLogger.enabled) {
                try {
                    statusLogger.event.clientInfo.offlineStatus = status
                } catch (e1: NullPointerException) {
                    AdServices.instance.exceptionReporter.report("AdMobClearcutLogger.modify", e1)
                }
            }
        }
        (holder.first as ClearcutLogger).log(38)
        // The delete and the counter resets run only after log returns, so an exception anywhere
        // above leaves the signals and counts in place for the next run.
        database.delete("offline_signal_contents", null, null)
        val values = ContentValues()
        // integer is 0, so the rows named failed_requests and total_requests both end with total
        // 0.
        values.put("total", integer)
        database.update("offline_signal_statistics", values, "statistic_name = ?", arrayOf("failed_requests"))
        val values1 = ContentValues()
        values1.put("total", integer)
        database.update("offline_signal_statistics", values1, "statistic_name = ?", arrayOf("total_requests"))
        return null
    }

    /**
     * Kind 25 forwards the parsed response to the pending parse's sink; every other kind treats
     * the value as a PendingTask and runs it.
     */
    override fun onEvent(o: Any?) {
        when (kind) {
            25 -> {
                val parsed = o as ParsedResponse
                ((target as PendingParse).sink as ResultSink).accept(parsed)
            }
            else -> {
                (o as PendingTask).execute()
            }
        }
    }

    override fun onVideoCompleted() {
        when (kind) {
            // Kind 7 drives a rewarded session; other kinds forward to a GdtVideoAd callback.
            7 -> {
                (target as RewardedAdSession).recordActivity()
                val requestHandle = target as RewardedAdSession
                var shouldEmitVideoComplete = false
                val stateLock = requestHandle.lock
                // The test and the flag update happen together under the session lock, so when two
                // completions race, only the first sees videoCompleted false and emits. The event
                // needs a started video and a session that is not terminal, failed or closed.
                synchronized(stateLock) {
                    if (requestHandle.state !in RewardedAdSession.TERMINAL_STATES &&
                        !requestHandle.videoCompleted &&
                        requestHandle.flags.videoStarted &&
                        !requestHandle.flags.failed &&
                        !requestHandle.flags.closed
                    ) {
                        shouldEmitVideoComplete = true
                        requestHandle.videoCompleted = true
                    }
                }
                // The VideoComplete event is reported outside the lock, and only by the call that
                // set the flag.
                if (shouldEmitVideoComplete) {
                    val requestHandle2 = target as RewardedAdSession
                    EventTracker.report(requestHandle2.tracker, EventType.VideoComplete, 0, 0, null, null, 30)
                }
            }
            else -> {
                // Sends nothing when the ad has no callback; otherwise the message is filled by
                // BridgeArgs.fill from the code 60005, the two fixed keys and Void::class.
                AdHelpers.log("onVideoCompleted")
                val adListener = target as GdtVideoAd
                if (adListener.callback != null) {
                    val status = SparseArray<Any?>()
                    BridgeArgs.fill(60005, status, -99999987, -99999985, Void::class.java)
                    adListener.callback.apply(status)
                }
            }
        }
    }

    /**
     * Both branches build the same message: 60010 under -99999987, Void::class under -99999985,
     * and the AdError wrapped in GdtError under 50006. They differ only in the target type,
     * GdtVideoAd for kind 11 and GdtMediaAd otherwise. The adError is passed to GdtError as it is,
     * null included.
     */
    override fun onVideoError(adError: AdError?) {
        when (kind) {
            11 -> {
                AdHelpers.log("onVideoError adError = $adError")
                val adListener = target as GdtVideoAd
                if (adListener.callback != null) {
                    val status = SparseArray<Any?>()
                    status.put(-99999987, 60010)
                    status.put(-99999985, Void::class.java)
                    status.put(50006, GdtError(adError))
                    adListener.callback.apply(status)
                }
            }
            else -> {
                AdHelpers.log("onVideoError adError = $adError")
                val adListener = target as GdtMediaAd
                if (adListener.callback != null) {
                    val status = SparseArray<Any?>()
                    status.put(-99999987, 60010)
                    status.put(-99999985, Void::class.java)
                    status.put(50006, GdtError(adError))
                    adListener.callback.apply(status)
                }
            }
        }
    }

    /**
     * Only kind 11 reacts; every other kind ignores the pause.
     */
    override fun onVideoPause() {
        when (kind) {
            11 -> {
                AdHelpers.log("onVideoPause")
                val adListener = target as GdtVideoAd
                if (adListener.callback != null) {
                    val status = SparseArray<Any?>()
                    BridgeArgs.fill(60019, status, -99999987, -99999985, Void::class.java)
                    adListener.callback.apply(status)
                }
            }
        }
    }

    override fun onVideoReady() {}

    override fun onVideoReady(l: Long) {}

    /**
     * Unlike pause and start, this has no kind check, so target must be a GdtVideoAd whatever the
     * kind.
     */
    override fun onVideoResume() {
        AdHelpers.log("onVideoResume")
        val adListener = target as GdtVideoAd
        if (adListener.callback != null) {
            val status = SparseArray<Any?>()
            BridgeArgs.fill(60020, status, -99999987, -99999985, Void::class.java)
            adListener.callback.apply(status)
        }
    }

    /**
     * Only kind 11 reacts; every other kind ignores the start.
     */
    override fun onVideoStart() {
        when (kind) {
            11 -> {
                AdHelpers.log("onVideoStart")
                val adListener = target as GdtVideoAd
                if (adListener.callback != null) {
                    val status = SparseArray<Any?>()
                    BridgeArgs.fill(60018, status, -99999987, -99999985, Void::class.java)
                    adListener.callback.apply(status)
                }
            }
        }
    }

    override fun onVideoStop() {}
    override fun onVideoInit() {}
    /**
     * Hands the click to the GdtVideoAd without checking for a callback, unlike the other video
     * events.
     */
    override fun onVideoClicked() {
        AdHelpers.log("onVideoCompleted")
        val adsListener = target as GdtVideoAd
        adsListener.handleClick()
    }
    /**
     * Builds the same message as onVideoCompleted's default branch, but sends it to a GdtMediaAd's
     * callback.
     */
    override fun onVideoComplete() {
        AdHelpers.log("onVideoComplete")
        val adsListener = target as GdtMediaAd
        if (adsListener.callback != null) {
            val status = SparseArray<Any?>()
            BridgeArgs.fill(60005, status, -99999987, -99999985, Void::class.java)
            adsListener.callback.apply(status)
        }
    }

    /**
     * prepare is called before mediaAd is read into the message, which carries 60003, a null under
     * -99999985 and the loader's mediaAd under 50005.
     */
    override fun onVideoCached() {
        AdHelpers.log("adn onVideoCached")
        val adListener = target as GdtAdLoader
        if (adListener.callback != null) {
            adListener.prepare()
            val status = SparseArray<Any?>()
            status.put(-99999987, 60003)
            status.put(-99999985, null)
            status.put(50005, adListener.mediaAd)
            adListener.callback.apply(status)
        }
    }

    override fun onVideoLoaded(i: Int) {}
    override fun onVideoLoading() {}
    override fun onVideoPageClose() {}
    override fun onVideoPageOpen() {}

    /**
     * Kind 5 reports the code as a LOAD_FAILED status; every other kind fails the rewarded session
     * with the code as text, so 3 becomes "3".
     */
    override fun onLoadFailed(i: Int) {
        when (kind) {
            5 -> {
                // The trailing argument marks which parameters take their default values.
                AdStatusReporter.report(
                    target as AdStatusReporter, AdStatusReporter.CHANNEL, FailureStage.LOAD_FAILED,
                    "load_failed code=$i", i, null, 16
                )
            }
            else -> {
                val requestHandle = target as RewardedAdSession
                requestHandle.handleLoadFailure(i.toString())
            }
        }
    }

    /**
     * The bitmap, possibly null, is measured by BitmapMetrics and passed to the renderer along
     * with the original request and map.
     */
    override fun onImageLoaded(tp: ImageRequest, bitmap: Bitmap?, map: Map<*, *>?) {
        val renderer = target as ImageRenderer
        renderer.onImage(tp, bitmap, map, BitmapMetrics.measure(bitmap))
    }

    /**
     * Provides no view: returns null for every request.
     */
    override fun createBannerView(tp: ImageRequest): ImageResponse? {
        return null
    }

    /**
     * Reports like onLoadFailed's kind 5 branch, but with the RENDER_FAILED stage, so target must
     * be an AdStatusReporter.
     */
    fun notifyRenderFailed(i: Int) {
        AdStatusReporter.report(
            target as AdStatusReporter, AdStatusReporter.CHANNEL, FailureStage.RENDER_FAILED,
            "render_failed code=$i", i, null, 16
        )
    }

    /**
     * Posts a DelayedCheck to the main thread handler 10000 ms (10 s) later, with the request
     * state, listener and extra unpacked from the holder's three slots; nothing here cancels the
     * post.
     */
    override fun scheduleTimeout() {
        val holder = target as ValueHolder
        val requestState = holder.first as RequestState
        val requestListener = holder.second as RequestListener
        val extra = holder.third
        MainThread.handler.postDelayed(DelayedCheck(1, requestState, requestListener, extra), 10000)
    }

    /**
     * A reward counts only when it is valid with error code 0; anything else fails the session
     * with SDK_REWARD_INVALID. A valid reward is stored once, and only while the session is
     * SHOWING after the video started, with no earlier reward, no failure and no close. Later
     * duplicates are dropped without an event.
     */
    override fun onRewardEarned(reward: RewardInfo, evidence: RewardEvidence) {
        (target as RewardedAdSession).recordActivity()
        if (reward.valid && reward.errorCode == 0) {
            val requestHandle = target as RewardedAdSession
            var shouldProcess = false
            val stateLock = requestHandle.lock
            // Checking and claiming the reward under one lock lets only a single caller set
            // rewarded and store the reward and evidence.
            synchronized(stateLock) {
                val flags = requestHandle.flags
                if (requestHandle.state == SessionState.SHOWING &&
                    requestHandle.reward == null &&
                    !flags.closed &&
                    !flags.failed &&
                    flags.videoStarted &&
                    !flags.rewarded &&
                    flags.failure == null
                ) {
                    shouldProcess = true
                    flags.rewarded = true
                    requestHandle.reward = reward
                    requestHandle.evidence = evidence
                }
            }
            // Tracking and the RewardValidatedTask launch happen outside the lock, and only for
            // the call that claimed the reward.
            if (shouldProcess) {
                EventTracker.report((target as RewardedAdSession).tracker, EventType.RewardValid, 0, 0, null, null, 30)
                val req = target as RewardedAdSession
                AdHelpers.launch(req.scope, null, null, RewardValidatedTask(req, null, 0), 3)
            }
            // Returning here keeps a valid but late or duplicate reward from reaching the failure
            // below.
            return
        }
        val requestHandle2 = target as RewardedAdSession
        RewardedAdSession.fail(requestHandle2, "SDK_REWARD_INVALID", 4)
    }

    /**
     * Counts a click only after the ad was displayed and while the session is not terminal, failed
     * or closed; clicks outside that window are ignored.
     */
    override fun onRewardClick() {
        (target as RewardedAdSession).recordActivity()
        val requestHandle = target as RewardedAdSession
        val stateLock = requestHandle.lock
        var should = false
        synchronized(stateLock) {
            if (requestHandle.state !in RewardedAdSession.TERMINAL_STATES &&
                requestHandle.flags.displayed &&
                !requestHandle.flags.failed &&
                !requestHandle.flags.closed
            ) {
                should = true
            }
        }
        if (should) {
            EventTracker.report((target as RewardedAdSession).tracker, EventType.Click, 0, 0, null, null, 30)
        }
    }

    override fun onRewardClosed() {
        val requestHandle = target as RewardedAdSession
        requestHandle.recordActivity()
        val stateLock = requestHandle.lock
        // The return inside synchronized leaves the whole method, and the lock is still released
        // because synchronized wraps its block in try/finally. For a live session, flags.finish
        // records a close-before-reward failure and returns a transition.
        val transition = synchronized(stateLock) {
            if (requestHandle.state in RewardedAdSession.TERMINAL_STATES) {
                return
            }
            val flags = requestHandle.flags
            flags.finish(
                FailureEvent(
                    FailureCause(ReasonCode.from("AD_CLOSED_BEFORE_REWARD")),
                    EventType.Failure,
                    ReasonCode.from("AD_CLOSED_BEFORE_REWARD"),
                    true
                )
            )
        }
        // Only a transition that changed something cancels the close timeout, reports Close and
        // dispatches the resulting event, if any.
        if (transition.changed) {
            val job = requestHandle.closeTimeout
            job?.cancel(null)
            EventTracker.report(requestHandle.tracker, EventType.Close, 0, 0, null, null, 30)
            val event = transition.payload as SessionEvent?
            if (event != null) {
                requestHandle.dispatch(event)
            }
        }
    }

    @Throws(AdResponseException::class)
    override fun buildResult(o: Any?): AsyncResult {
        return when (kind) {
            // Each map entry pairs a resource key with a JSON string. Its matches array, if
            // present, replaces that resource's threatTypes with each match's threat_type. For
            // example, a key whose JSON has two matches gets a two-element threatTypes and sets
            // hasMatches, while an empty array gives a zero-length threatTypes and leaves
            // hasMatches as it was. Keys with no stored resource are only logged.
            21 -> {
                val report = target as SafeBrowsingReport
                val map = o as Map<*, *>?
                var result: AsyncResult
                try {
                    if (map != null) {
                        for (key in map.keys as Set<String>) {
                            val js = map[key] as String
                            val array = JSONObject(js).optJSONArray("matches")
                            if (array != null) {
                                synchronized(report.lock) {
                                    val count = array.length()
                                    val resourceEntry = synchronized(report.lock) {
                                        report.resources.get(key) as ResourceEntry?
                                    }
                                    if (resourceEntry == null) {
                                        BrowsingLog.warn("Cannot find the corresponding resource object for $key")
                                    } else {
                                        resourceEntry.threatTypes = arrayOfNulls<String>(count)
                                        var j = 0
                                        while (j < count) {
                                            resourceEntry.threatTypes[j] = array.getJSONObject(j).getString("threat_type")
                                            j++
                                        }
                                        // The or keeps hasMatches true once any earlier key had
                                        // matches.
                                        report.hasMatches = (count > 0) or report.hasMatches
                                    }
                                }
                            }
                        }
                    }
                    // When any resource matched, the details status code is set to 9 before the
                    // report is transmitted.
                    if (report.hasMatches) {
                        synchronized(report.lock) {
                            report.details.statusCode = 9
                        }
                    }
                    result = report.transmit()
                } catch (e: JSONException) {
                    // Malformed JSON in any entry abandons the whole report and returns a failed
                    // result instead of throwing; the JSONException itself is logged only when the
                    // flag reads true.
                    val flag = Flags.safeBrowsingLogging
                    if (FlagRegistry.instance.values.read(flag) as Boolean) {
                        AdLog.logVerbose("Failed to get SafeBrowsing metadata", e)
                    }
                    val e1 = Exception("Safebrowsing report transmission failed.")
                    result = ImmediateResult(e1)
                }
                result
            }
            // A null input replaces the stored SettableResult with an already failed result;
            // otherwise the stored result is returned unchanged and may still be pending.
            24 -> {
                var pending: AsyncResult = target as SettableResult
                if (o == null) {
                    val exception = AdResponseException("Retrieve required value in native ad response failed.", 0)
                    pending = ImmediateResult(exception)
                }
                pending
            }
            else -> {
                // Turns the JSON object back into text and wraps a token reader over it, with a
                // header built from the request info, in a result that is already complete.
                val adapter = target as ResponseContext
                val jsonObj = o as JSONObject
                val requestInfo = adapter.requestInfo as RequestInfo
                val header = ResponseHeader(requestInfo)
                val token = jsonObj.toString()
                val parser = JsonTokenReader.create(StringReader(token))
                val ad = ParsedResponse(header, parser)
                ImmediateResult(ad)
            }
        }
    }

    /**
     * Records activity first, then fails the session with AD_VIDEO_FAILED.
     */
    override fun onVideoFailed() {
        val requestHandle = target as RewardedAdSession
        requestHandle.recordActivity()
        RewardedAdSession.fail(requestHandle, "AD_VIDEO_FAILED", 6)
    }

    override fun onNoAD(adError: AdError?) {
        when (kind) {
            13 -> {
                val gdtBridge = target as GdtUnifiedAdBridge
                // callbackDelivered lets the first of onNoAD and onADReceive win, and later calls
                // on the same bridge are ignored. A null adError reports -1 with a fixed fallback
                // message.
                if (!gdtBridge.callbackDelivered) {
                    gdtBridge.callbackDelivered = true
                    gdtBridge.loadContext.loaderBridge.notifyAdFailed(
                        adError?.errorCode ?: -1,
                        adError?.errorMsg ?: "位置错误"
                    )
                }
            }
            else -> {
                // Sends 60001, a null and the wrapped error to the loader's callback, if it has
                // one.
                AdHelpers.log("adnOnError adError = $adError")
                val adListener = target as GdtAdLoader
                if (adListener.callback != null) {
                    val status = SparseArray<Any?>()
                    status.put(-99999987, 60001)
                    status.put(-99999985, null)
                    status.put(50006, GdtError(adError))
                    adListener.callback.apply(status)
                }
            }
        }
    }

    override fun onADError(adError: AdError?) {}

    override fun onADExposed() {
        when (kind) {
            // Kind 12 tells the express bridge the ad was shown; other kinds forward to a
            // GdtNativeAd callback.
            12 -> {
                val runnableTarget = target as GdtExpressAdBridge
                runnableTarget.notifyOnShowAd()
            }
            else -> {
                AdHelpers.log("onADExposed")
                val adListener = target as GdtNativeAd
                if (adListener.callback != null) {
                    val status = SparseArray<Any?>()
                    BridgeArgs.fill(60009, status, -99999987, -99999985, Void::class.java)
                    adListener.callback.apply(status)
                }
            }
        }
    }

    override fun onADReceive() {
        when (kind) {
            13 -> {
                val gdtBridge = target as GdtUnifiedAdBridge
                val loadContext = gdtBridge.loadContext
                if (!gdtBridge.callbackDelivered) {
                    gdtBridge.callbackDelivered = true
                    val gdtAd = gdtBridge.gdtAd
                    if (gdtAd != null) {
                        // Client bidding sets the ad's ecpm as the price, with values of 0 or
                        // below sent as 0.0, so 150 becomes 150.0 and -1 becomes 0.0.
                        // Multi-bidding passes the ecpm level instead, and other modes set
                        // neither. Success is notified even when gdtAd is null.
                        if (loadContext.loaderBridge.isClientBidding()) {
                            val ecpm = gdtAd.ecpm
                            gdtBridge.setCpm(if (ecpm > 0) ecpm.toDouble() else 0.0)
                        } else if (loadContext.loaderBridge.isMultiBidding()) {
                            gdtBridge.setCpmLevel(gdtAd.ecpmLevel)
                        }
                    }
                    loadContext.loaderBridge.notifyAdSuccess(gdtBridge, gdtBridge.mGMAd)
                }
            }
            else -> {
                AdHelpers.log("adn onADReceive")
                val adListener = target as GdtAdLoader
                if (adListener.callback != null) {
                    // prepare runs before mediaAd is read into the message, as in onVideoCached.
                    adListener.prepare()
                    val status = SparseArray<Any?>()
                    status.put(-99999987, 60008)
                    status.put(-99999985, null)
                    status.put(50005, adListener.mediaAd)
                    adListener.callback.apply(status)
                }
            }
        }
    }

    override fun onADStatusChanged() {}
    override fun onADOpened() {}
    /**
     * Only kind 13 reacts, sending 1016 to the mediation ad when one is attached; other kinds
     * ignore the event.
     */
    override fun onADLeftApplication() {
        when (kind) {
            13 -> {
                val gdtBridge: MediationBaseAdBridge = target as GdtUnifiedAdBridge
                if (gdtBridge.mGMAd != null) {
                    val args = SparseArray<Any?>()
                    BridgeArgs.fill(1016, args, -99999987, -99999985, Void::class.java)
                    gdtBridge.mGMAd.apply(args)
                }
            }
        }
    }

    /**
     * Kind 13 sends 1008 to the mediation ad; other kinds need both a media ad and its callback
     * before anything is sent.
     */
    override fun onADExposure() {
        when (kind) {
            13 -> {
                val gdtBridge: MediationBaseAdBridge = target as GdtUnifiedAdBridge
                if (gdtBridge.mGMAd != null) {
                    val args = SparseArray<Any?>()
                    BridgeArgs.fill(1008, args, -99999987, -99999985, Void::class.java)
                    gdtBridge.mGMAd.apply(args)
                }
            }
            else -> {
                AdHelpers.log("onADExposure")
                val mediaAd = (target as GdtAdLoader).mediaAd
                if (mediaAd != null && mediaAd.callback != null) {
                    val status = SparseArray<Any?>()
                    BridgeArgs.fill(60009, status, -99999987, -99999985, Void::class.java)
                    mediaAd.callback.apply(status)
                }
            }
        }
    }

    /**
     * Kind 12 tells the express bridge, kind 13 sends 1009 to the mediation ad, and kind 15 sends
     * 60004 to the loader's media ad; every other kind hands the click to a GdtNativeAd.
     */
    override fun onADClicked() {
        when (kind) {
            12 -> {
                val runnableTarget = target as GdtExpressAdBridge
                runnableTarget.notifyOnClickAd()
            }
            13 -> {
                val gdtBridge: MediationBaseAdBridge = target as GdtUnifiedAdBridge
                if (gdtBridge.mGMAd != null) {
                    val array = SparseArray<Any?>()
                    BridgeArgs.fill(1009, array, -99999987, -99999985, Void::class.java)
                    gdtBridge.mGMAd.apply(array)
                }
            }
            15 -> {
                AdHelpers.log("onADClicked")
                val mediaAd = (target as GdtAdLoader).mediaAd
                if (mediaAd != null && mediaAd.callback != null) {
                    val array = SparseArray<Any?>()
                    BridgeArgs.fill(60004, array, -99999987, -99999985, Void::class.java)
                    mediaAd.callback.apply(array)
                }
            }
            else -> {
                AdHelpers.log("onADClicked")
                val adListener = target as GdtNativeAd
                adListener.handleClick()
            }
        }
    }

    /**
     * Kind 13 sends 1014 to the mediation ad; other kinds send 60006 to the loader's media ad when
     * it and its callback exist.
     */
    override fun onADClosed() {
        when (kind) {
            13 -> {
                val gdtBridge: MediationBaseAdBridge = target as GdtUnifiedAdBridge
                if (gdtBridge.mGMAd != null) {
                    val array = SparseArray<Any?>()
                    BridgeArgs.fill(1014, array, -99999987, -99999985, Void::class.java)
                    gdtBridge.mGMAd.apply(array)
                }
            }
            else -> {
                AdHelpers.log("onADClose")
                val mediaAd = (target as GdtAdLoader).mediaAd
                if (mediaAd != null && mediaAd.callback != null) {
                    val status = SparseArray<Any?>()
                    BridgeArgs.fill(60006, status, -99999987, -99999985, Void::class.java)
                    mediaAd.callback.apply(status)
                }
            }
        }
    }

    override fun onRenderFail() {}

    override fun onRenderSuccess() {}

    /**
     * Only a session in LOADING moves to READY, so a repeated call, or a call after the session
     * has left LOADING, does nothing.
     */
    override fun onLoaded() {
        val requestHandle = target as RewardedAdSession
        val stateLock = requestHandle.lock
        var shouldProcess = false
        synchronized(stateLock) {
            if (requestHandle.state == SessionState.LOADING) {
                requestHandle.state = SessionState.READY
                shouldProcess = true
            }
        }
        // Cancelling the load timeout, reporting LoadSuccess and emitting LoadedSignal happen
        // outside the lock, and only for the call that made the change.
        if (shouldProcess) {
            val j = requestHandle.loadTimeout
            j?.cancel(null)
            EventTracker.report(requestHandle.tracker, EventType.LoadSuccess, 0, 0, null, null, 30)
            requestHandle.emit(LoadedSignal.INSTANCE)
        }
    }

    /**
     * A RemoteException from the remote callback is logged, not rethrown.
     */
    override fun onFailure(s: String?) {
        try {
            val callback = target as RemoteFailureCallback
            callback.deliverFailure(s)
        } catch (e: RemoteException) {
            AdLog.logException("", e)
        }
    }

    /**
     * Records activity first, then fails the session with AD_SKIPPED_BEFORE_REWARD.
     */
    override fun onSkipped() {
        val requestHandle = target as RewardedAdSession
        requestHandle.recordActivity()
        RewardedAdSession.fail(requestHandle, "AD_SKIPPED_BEFORE_REWARD", 2)
    }

    /**
     * Only marks activity; showing changes no session state here.
     */
    override fun onShow() {
        val requestHandle = target as RewardedAdSession
        requestHandle.recordActivity()
    }

    /**
     * Sets the show flag before asking the service to show the video; a RemoteException from
     * either call stops there and is logged.
     */
    override fun showRewardedVideo(context: Context?, z: Boolean) {
        val service = (target as RewardedVideoHolder).service
        try {
            (service as RewardedVideoService).setShowFlag(z)
            (service as RewardedVideoService).showVideo()
        } catch (e: RemoteException) {
            AdLog.logWarning("Cannot show rewarded video.", e)
        }
    }

    /**
     * Validates the ticket as given, fetches a fresh copy by id and validates that too. It then
     * requires the fresh kind key and revision to equal the original's, so content is read for the
     * revision the caller saw. The content must grant DeletePost, and the preview built from it
     * must pass isValid; each failed step throws ModerationException.
     */
    suspend fun fetchValidatedResponse(ticket: ModerationTicket): ModerationOutcome {
        val queries = target as ModerationQueries
        validateRequest(ticket)
        val fetched = queries.fetchTicket(ticket.ticketId)
        validateRequest(fetched)
        val fetchedTarget = fetched.target
        val kindKey = fetchedTarget.kindKey
        val revision = fetchedTarget.revision
        // A changed kind key or revision between the two reads fails with InvalidResponse.
        if (kindKey != ticket.target.kindKey || revision != ticket.target.revision) {
            throw ModerationException(ModerationError.InvalidResponse, "")
        }
        // validateRequest(fetched) has already required a non-null result for this key.
        val contentKind = ContentKind.fromKey(kindKey)
            ?: throw IllegalArgumentException("Required value was null.")
        val content = queries.fetchContent(contentKind, revision)
        if (ModerationPermission.DeletePost !in content.permissions) {
            throw ModerationException(ModerationError.Rejected, "")
        }
        val typeKey = content.type.key
        val contentId = content.id
        // Example: a blank title with a 200-character body gives the body's first 80 characters; a
        // 600-character title is cut to 512.
        val title = content.title
        // Falls back to the start of the body when the title is blank.
        val summary = (if (title.isBlank()) content.body.take(80) else title).take(512)
        val author = content.author.displayName()
        val version = content.version
        val preview = ContentPreview(contentId, version, typeKey, summary, author)
        if (!preview.isValid()) {
            throw ModerationException(ModerationError.InvalidResponse, "")
        }
        return ModerationOutcome(fetched, preview)
    }

    /**
     * Completes the engine reference's future with a plain Exception, so anything waiting on it
     * gets a failure instead of a value.
     */
    override fun run() {
        AdLog.logDebug("Rejecting reference for JS Engine.")
        val pending = (target as JsEngineReference).future as SettableResult
        pending.setException(Exception())
    }

    /**
     * Returns true when at least one activity resolves the intent, queried with flags 0.
     */
    fun canHandleIntent(intent: Intent): Boolean {
        ArgumentChecks.checkNotNull(intent, "Intent can not be null")
        return !(target as Context).packageManager.queryIntentActivities(intent, 0).isEmpty()
    }

    @Throws(NoSuchAlgorithmException::class)
    fun recordConfigHash(config: SignedConfig): Boolean {
        val latest = target as AtomicReference<ConfigStamp?>
        val packageName = config.expectedPackageName
        val issuedAt = config.issuedAtSeconds
        val bytes = ConfigSerializer.serialize(config).toByteArray(Charsets.UTF_8)
        val hashBytes = MessageDigest.getInstance("SHA-256").digest(bytes)
        val hashHex = hashBytes.joinToString("", transform = ByteFormatter(11))
        val newConfig = ConfigStamp(packageName, issuedAt, hashHex)

        // Only a strictly newer stamp may replace the stored one.
        while (true) {
            // Rereads the current stamp on each pass, because another thread may replace it
            // between the read and the compareAndSet.
            val stored = latest.get()
            if (stored == null) {
                // While the slot is still empty, retry the swap from null; if another thread fills
                // it first, continue goes back and compares against that thread's stamp.
                do {
                    if (latest.compareAndSet(null, newConfig)) {
                        return true
                    }
                } while (latest.get() == null)
                continue
            }
            // An equal stamp, judged by ConfigStamp equality, counts as success without a write.
            if (newConfig == stored) {
                return true
            }
            // Example: with a stored time of 100, a new stamp at 100 with a different hash returns
            // false, while one at 101 replaces it.
            if (newConfig.timestamp <= stored.timestamp) {
                return false
            }
            // The identity check retries only while the same stored object is still present; any
            // other change sends control back to the outer loop.
            do {
                if (latest.compareAndSet(stored, newConfig)) {
                    return true
                }
            } while (latest.get() === stored)
        }
    }

    /**
     * True only when the fetched config exists, its reward section is enabled, and the
     * DownloadReward toggle is present and enabled; a null config, disabled section or missing
     * toggle gives false.
     */
    suspend fun awaitRewardEligibility(): Boolean {
        val repository = (target as AdSdk).configRepository
        val remoteConfig = repository.fetch()
        val rewardConfig = remoteConfig?.reward
        val toggle = if (rewardConfig != null && rewardConfig.isEnabled()) {
            rewardConfig.features.get(RewardFeature.DownloadReward) as FeatureToggle?
        } else {
            null
        }
        return toggle != null && toggle.enabled
    }
}
