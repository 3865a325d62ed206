/*
 * Routes callbacks from several ad SDKs, a service broker, a JS engine, a database helper and
 * payload encoding through one adapter whose behaviour is set by an integer kind and an untyped
 * target. Each callback casts target to the one type it needs. An instance must therefore only be
 * registered for callbacks that match the target it was built with, or the cast throws. Methods
 * shared by several roles branch on kind. Reward-session callbacks read or advance the session's
 * state inside session.lock and report events only after leaving it, while native and video
 * callbacks forward a SparseArray to the bridge's target when one is attached.
 */
package app.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.DeadObjectException
import android.os.RemoteException
import android.util.Base64
import android.util.JsonReader
import android.util.JsonWriter
import android.util.Log
import android.util.SparseArray
import android.view.MotionEvent

import com.bytedance.msdk.adapter.gdt.base.proto.MediationBaseAdBridge
import com.bytedance.msdk.adapter.gdt.base.utils.MediationApiLog
import com.google.android.gms.common.api.Scope
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.comm.listeners.ADRewardListener
import com.qq.e.comm.util.AdError

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONException
import org.json.JSONObject

/**
 * The kind values tested in this class are 3, 6, 18, 24, 27 and 28; any other value, including the
 * 5 and 19 set by two constructors below, takes the else branch of every shared method.
 */
class ListenerAdapter : RewardListener, NativeADEventListener, ADRewardListener, NativeADMediaListener,
    MediaViewCallback, ContextCallback, ResultCallback, AsyncTransform, JsonParamsSource, WebViewCallback,
    EngineCallback, TouchCallback, FailureCallback, ConnectionCallback {

    /** Selects which behaviour the shared callbacks take. */
    @JvmField
    val kind: Int

    /** The object the callbacks delegate to. */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null, so every callback that casts target fails until the field is assigned.
     */
    constructor(kind: Int) { this.kind = kind }
    constructor(target: Any?, kind: Int) { this.kind = kind; this.target = target }
    constructor(webView: AdWebView) { this.kind = 19; this.target = webView }
    /**
     * With kind 5, release casts target to DatabaseFunction and detachListener only logs, so the
     * passed store must also be a DatabaseFunction for release to succeed.
     */
    constructor(installer: OfflineComicStore) { this.kind = 5; this.target = installer }

    override fun pauseTimer() {
        val registry = (target as MediaViewHolder).registry
        // Synchronizes on the registry object itself, so the removal is serialized with any other
        // block that locks the same registry.
        synchronized(registry) { registry.views.remove("_videoMediaView") }
    }

    override fun onResult(item: Any?) {
        // target must be the Context handed to each item, and item must implement
        // ContextInitializable or the cast throws.
        val context: Context = target as Context
        (item as ContextInitializable).initialize(context)
    }

    override fun detachListener(e: Throwable) {
        // For kind 18 the holder's AtomicInteger is set to -1 here, while release sets it to 1,
        // letting readers tell failure from success; every other kind only logs.
        when (kind) {
            18 -> {
                ((target as TaskHolder).kind as AtomicInteger).set(-1)
            }
            else -> {
                AdLog.warn("Failed to get offline signal database: " + e.message)
            }
        }
    }

    fun requestService(result: ConnectionStatus) {
        // Only code 0 goes on to request the service; any other code skips to notifying
        // failureListener, if one is set.
        if (result.code == 0) {
            val client = target as ServiceClient
            val collection: Collection<Scope>? = Collections.emptySet()
            val extras = Bundle()
            val request = ServiceRequest(client.serviceId)
            request.packageName = client.context.packageName
            request.extras = extras
            if (collection != null) {
                request.scopes = collection.toTypedArray()
            }
            request.requestedFeatures = ServiceClient.defaultFeatures
            // Both feature fields end up referencing the same defaultFeatures array.
            request.availableFeatures = request.requestedFeatures
            val error: Exception = try {
                // brokerLock is held across the null check and the getService call, serializing
                // them with any other code that locks it; a null broker only logs.
                synchronized(client.brokerLock) {
                    val broker = client.serviceBroker
                    if (broker != null) {
                        broker.getService(ServiceCallbacks(client, client.connectionId.get()), request)
                    } else {
                        Log.w("GmsClient", "mServiceBroker is null, client disconnected")
                    }
                }
                // Success and the null-broker case return here; execution continues past the try
                // only for RemoteException or RuntimeException, whose exception becomes error.
                return
            } catch (e: DeadObjectException) {
                // DeadObjectException extends RemoteException, so this clause must stay ahead of
                // the RemoteException one; it posts message 6 with the current connection id and 1
                // instead of a failure.
                Log.w("GmsClient", "IGmsServiceBroker.getService failed", e)
                val handler = client.handler
                handler.sendMessage(handler.obtainMessage(6, client.connectionId.get(), 1))
                return
            } catch (e: SecurityException) {
                // SecurityException is a RuntimeException, so this clause must come before the
                // RuntimeException one for the exception to reach the caller instead of becoming a
                // failure message.
                throw e
            } catch (e: RemoteException) {
                e
            } catch (e: RuntimeException) {
                e
            }
            Log.w("GmsClient", "IGmsServiceBroker.getService failed", error)
            val connectionId = client.connectionId.get()
            val handler = client.handler
            // Other broker errors post message 1 carrying the connection id read just before, -1,
            // and a ConnectionFailure with code 8.
            handler.sendMessage(handler.obtainMessage(1, connectionId, -1, ConnectionFailure(client, 8, null, null)))
            return
        }
        // Reached only for non-zero result codes.
        val listener = (target as ServiceClient).failureListener
        if (listener != null) {
            listener.onFailed()
        }
    }

    override fun onAdShow() {
        // Reports a Click event, and only while the session is SHOWING and onAdShown has already
        // set shown; the state is read under lock and the report is sent after releasing it.
        val session = target as RewardAdSession
        val clicked: Boolean = synchronized(session.lock) {
            session.state == AdState.SHOWING && session.shown
        }
        if (clicked) {
            RewardAdSession.report(target as RewardAdSession, AdEvent.Click, 0, 0, null, null, 30)
        }
    }

    override fun onClosedBeforeReward() {
        // Passes true, where onAdSkip makes the same finishEarly call with false.
        RewardAdSession.finishEarly(target as RewardAdSession, "AD_CLOSED_BEFORE_REWARD", true)
    }

    override fun onLoadFailed(error: Int) {
        // The integer code is passed on as its decimal string, so 3 becomes "3".
        RewardAdSession.fail(target as RewardAdSession, "AD_LOAD_FAILED", error.toString(), 2)
    }

    @Throws(IOException::class)
    override fun writeParams(writer: JsonWriter) {
        // target must be the raw request body; the params object always ends with bodylength, the
        // byte count before encoding.
        val body = target as ByteArray
        writer.name("params").beginObject()
        // For example, a 9999-byte body is written inline, while a 10000-byte body gets only
        // bodydigest and a bodylength of 10000.
        val length = body.size
        // Flag 0 is Base64.DEFAULT, which wraps output lines, so the encoded text and any digest
        // of it include line breaks.
        val encoded = Base64.encodeToString(body, 0)
        // Large bodies are sent as a digest only.
        if (length < 10000) {
            writer.name("body").value(encoded)
        } else {
            val digest = HashUtil.digest(encoded)
            // If the digest is null, neither body nor bodydigest is written, but bodylength still
            // is.
            if (digest != null) {
                writer.name("bodydigest").value(digest)
            }
        }
        writer.name("bodylength").value(length.toLong())
        writer.endObject()
    }

    override fun release(releasable: Any?) {
        // Kind 18 marks success by setting the holder's counter to 1; other kinds run the target
        // function on the database.
        when (kind) {
            18 -> {
                ((target as TaskHolder).kind as AtomicInteger).set(1)
            }
            else -> {
                val database = releasable as SQLiteDatabase
                // Exceptions from the function are logged and swallowed, so callers never see
                // them; the database is not closed here.
                try {
                    (target as DatabaseFunction).apply(database)
                } catch (e: Exception) {
                    AdLog.warn("Error executing function on offline signal database: " + e.message)
                }
            }
        }
    }

    override fun notifyWebView() {
        (target as AdWebView).refresh()
    }

    override fun onRewardVerified(reward: RewardInfo, evidence: RewardEvidence) {
        // Only a verified reward with error code 0 can be accepted; anything else fails the
        // session with SDK_REWARD_INVALID.
        if (reward.verified && reward.errorCode == 0) {
            val session = target as RewardAdSession
            val accepted: Boolean = synchronized(session.lock) {
                // The first reward that arrives while SHOWING is stored with its evidence; later
                // ones find reward already set and are ignored, so RewardValid is reported at most
                // once while reward stays set.
                if (session.state == AdState.SHOWING && session.reward == null) {
                    session.reward = reward
                    session.evidence = evidence
                    true
                } else {
                    false
                }
            }
            if (accepted) {
                RewardAdSession.report(target as RewardAdSession, AdEvent.RewardValid, 0, 0, null, null, 30)
                val current = target as RewardAdSession
                // After the report, a RewardTask for the session is launched in the session's
                // coroutine scope.
                ToggleSwitch.launch(current.coroutineScope, null, null, RewardTask(current, null, 1), 3)
            }
            return
        }
        val session = target as RewardAdSession
        RewardAdSession.fail(session, "SDK_REWARD_INVALID", null, 4)
    }

    @Throws(IOException::class)
    override fun transform(input: Any?): ResultFuture {
        // Kind 24 parses a JSONObject, 27 wraps an InputStream, 28 combines a list, and every
        // other kind ignores input and returns target itself as the future.
        return when (kind) {
            24 -> (target as ResponseParser).parse(input as JSONObject)
            27 -> {
                val context = target as RequestContext
                val stream = input as InputStream
                // Building the readers does not read the stream; the returned future is already
                // complete and holds the extractor.
                val extractor = BillingExtractor(JsonReader(InputStreamReader(stream)))
                val payload = context.payload
                try {
                    // If the payload cannot be converted, requestJson falls back to an empty JSON
                    // object and the transform does not fail.
                    extractor.requestJson = AdsRuntime.instance.target.toJson(payload).toString()
                } catch (e: JSONException) {
                    extractor.requestJson = "{}"
                }
                CompletedFuture(extractor)
            }
            28 -> {
                val processor = target as ListProcessor
                val list = input as List<*>
                // The list is wrapped and combined with a ListTask over the same list, which runs
                // on the processor's executor.
                FutureList(list).combine(ListTask(list), processor.executor)
            }
            else -> target as ResultFuture
        }
    }

    override fun onVideoFailed() {
        RewardAdSession.fail(target as RewardAdSession, "AD_VIDEO_FAILED", null, 6)
    }

    override fun onEngineReady(value: Any?) {
        // Each call opens a new session from the engine and hands it to the holder's callback,
        // which must be a SessionSink.
        val engine = value as JsEngine
        AdLog.info("Getting a new session for JS Engine.")
        val holder: TaskHolder = target as JsEngineHolder
        val session = engine.newSession()
        (holder.callback as SessionSink).set(session)
    }

    override fun onADClicked() {
        ToggleSwitch.log("onADClicked")
        (target as NativeAdBridge).notifyClicked()
    }

    override fun onADError(error: AdError?) {}

    override fun onADExposed() {
        ToggleSwitch.log("onADExposed")
        val bridge = target as NativeAdBridge
        // Exposure is forwarded only when the bridge has a target, with the array prepared using
        // 60009; otherwise the event is dropped.
        if (bridge.target != null) {
            val array = SparseArray<Any>()
            AdParams.prepare(60009, array, -99999987, -99999985, Void::class.java)
            bridge.target.apply(array)
        }
    }

    override fun onADStatusChanged() {}

    override fun onFailure(error: String?) {
        // A RemoteException from the remote callback is logged with an empty message and not
        // rethrown.
        try {
            (target as RemoteCallback).reportFailure(error)
        } catch (e: RemoteException) {
            AdLog.error("", e)
        }
    }

    override fun onLoaded() {
        val session = target as RewardAdSession
        // Only the LOADING to READY transition counts; repeat calls, or calls in any other state,
        // do nothing.
        val loaded: Boolean = synchronized(session.lock) {
            if (session.state != AdState.LOADING) {
                false
            } else {
                session.state = AdState.READY
                true
            }
        }
        if (loaded) {
            // The load timeout is cancelled before LoadSuccess is reported and LoadedEvent is
            // emitted.
            val timeout = session.loadTimeout
            if (timeout != null) {
                timeout.cancel(null)
            }
            RewardAdSession.report(session, AdEvent.LoadSuccess, 0, 0, null, null, 30)
            session.emit(LoadedEvent.INSTANCE)
        }
    }

    override fun onReward(info: MutableMap<String, Any>?) {
        // The incoming map is ignored; the amount and name come from the bridge, and the event is
        // forwarded only when mGMAd is set.
        MediationApiLog.i("TMe", "GdtFullVideoLoader onRewardVerify")
        val bridge: MediationBaseAdBridge = target as GdtFullVideoBridge
        if (bridge.mGMAd != null) {
            val array = SparseArray<Any>()
            AdParams.prepare(1018, array, -99999987, -99999985, Void::class.java)
            array.put(8017, true)
            array.put(8018, bridge.rewardAmount)
            array.put(8019, bridge.rewardName)
            bridge.mGMAd.apply(array)
        }
    }

    override fun onVideoClicked() {
        ToggleSwitch.log("onVideoCompleted")
        (target as NativeVideoBridge).notifyVideoClicked()
    }

    override fun onVideoCompleted() {
        // Kind 3 treats the callback as a reward-session completion; every other kind forwards it
        // to a native video bridge.
        when (kind) {
            3 -> {
                val session = target as RewardAdSession
                val completed: Boolean = synchronized(session.lock) {
                    // Only the first completion while SHOWING sets videoCompleted and reports
                    // VideoComplete.
                    if (session.state == AdState.SHOWING && !session.videoCompleted) {
                        session.videoCompleted = true
                        true
                    } else {
                        false
                    }
                }
                if (completed) {
                    RewardAdSession.report(target as RewardAdSession, AdEvent.VideoComplete, 0, 0, null, null, 30)
                }
            }
            else -> {
                ToggleSwitch.log("onVideoCompleted")
                val bridge = target as NativeVideoBridge
                // Skipped when the bridge has no target; otherwise the array is prepared with
                // 60005 and forwarded.
                if (bridge.target != null) {
                    val array = SparseArray<Any>()
                    AdParams.prepare(60005, array, -99999987, -99999985, Void::class.java)
                    bridge.target.apply(array)
                }
            }
        }
    }

    override fun onVideoError(adError: AdError?) {
        ToggleSwitch.log("onVideoError adError = $adError")
        val bridge = target as NativeVideoBridge
        // Unlike the other video events, this array is filled with direct puts and adds the
        // wrapped error, which may wrap null, under 50006.
        if (bridge.target != null) {
            val array = SparseArray<Any>()
            array.put(-99999987, 60010)
            array.put(-99999985, Void::class.java)
            array.put(50006, AdErrorWrapper(adError))
            bridge.target.apply(array)
        }
    }

    override fun onVideoInit() {}

    override fun onVideoLoaded(videoDuration: Int) {}

    override fun onVideoLoading() {}

    override fun onVideoPause() {
        ToggleSwitch.log("onVideoPause")
        val bridge = target as NativeVideoBridge
        // Pause, resume and start each forward only when the bridge has a target, prepared with
        // 60019, 60020 and 60018 respectively.
        if (bridge.target != null) {
            val array = SparseArray<Any>()
            AdParams.prepare(60019, array, -99999987, -99999985, Void::class.java)
            bridge.target.apply(array)
        }
    }

    override fun onVideoReady() {}

    override fun onVideoResume() {
        ToggleSwitch.log("onVideoResume")
        val bridge = target as NativeVideoBridge
        if (bridge.target != null) {
            val array = SparseArray<Any>()
            AdParams.prepare(60020, array, -99999987, -99999985, Void::class.java)
            bridge.target.apply(array)
        }
    }

    override fun onVideoStart() {
        ToggleSwitch.log("onVideoStart")
        val bridge = target as NativeVideoBridge
        if (bridge.target != null) {
            val array = SparseArray<Any>()
            AdParams.prepare(60018, array, -99999987, -99999985, Void::class.java)
            bridge.target.apply(array)
        }
    }

    override fun onVideoStop() {}

    override fun handleTouch(event: MotionEvent?) {}

    override fun onAdShown() {
        val session = target as RewardAdSession
        val shown: Boolean = synchronized(session.lock) {
            // Only the first show while SHOWING sets shown; that flag also gates the Click report
            // in onAdShow.
            if (session.state == AdState.SHOWING && !session.shown) {
                session.shown = true
                true
            } else {
                false
            }
        }
        if (shown) {
            // The show timeout is cancelled before Show is reported with the target's showInfo and
            // ShownEvent is emitted.
            val timeout = (target as RewardAdSession).showTimeout
            if (timeout != null) {
                timeout.cancel(null)
            }
            val current = target as RewardAdSession
            RewardAdSession.report(current, AdEvent.Show, 0, 0, null, current.target.showInfo(), 14)
            (target as RewardAdSession).emit(ShownEvent.INSTANCE)
        }
    }

    @Throws(GeneralSecurityException::class)
    fun encrypt(data: ByteArray): ByteArray {
        // Kind 6 packs bit fields into a 5-byte block; every other kind puts a random 12-byte
        // nonce in front of the sealed data.
        when (kind) {
            6 -> {
                // Header bits are packed into a 5-byte block after the data, then each field's bits are copied in.
                val buffer = BitBuffer(15, false)
                val header = BitVector(40)
                buffer.target = header
                BitVector.checkRange(0, 40)
                if (header.size < 1) {
                    header.ensureCapacity(1)
                    header.size = 1
                }
                // 0xffffffffff sets bits 0 to 39, so the block starts with all 40 bits set.
                header.words[0] = header.words[0] or 0xffffffffffL
                val length = data.size
                val fields = target as Array<BitField>
                // The data is followed by one 5-byte slot per field plus one for the header; for
                // example, 3 fields and 10 data bytes give 30 bytes.
                val total = (fields.size + 1) * 5 + length
                if (data.isEmpty()) {
                    throw IllegalArgumentException("original array should not be null or empty")
                }
                // A negative total can only come from Int overflow on very large inputs.
                if (total < 0) {
                    throw IllegalArgumentException("length should be more than zero!")
                }
                // out is data padded with zeros to total bytes, and the header bytes go right
                // after the data.
                val out = Arrays.copyOf(data, total)
                val headerBytes = buffer.toByteArray()
                ByteUtils.writeAt(out, data.size, headerBytes)
                var index = 0
                while (index < fields.size) {
                    val field = fields[index]
                    val dataLength = data.size
                    index++
                    val position = index * 5 + dataLength
                    // Field i, counted from 0, reads its slot at data.size + (i+1)*5; with 10 data
                    // bytes the first field reads at 10 + 5 = 15.
                    val value = field.read(position, out)
                    val offset = field.kind
                    val fieldLength = field.length
                    val operation = field.size
                    val bits = buffer.target as BitVector
                    var end = offset + fieldLength
                    BitVector.checkRange(offset, end)
                    // bitLength is one past the highest set bit, taken from the top word, and
                    // relies on trimSize keeping that word non-zero; for the initial 40 set bits,
                    // size 1 gives 64 - 24 = 40.
                    var used = bits.size
                    val bitLength: Int
                    if (used == 0) {
                        bitLength = 0
                    } else {
                        used--
                        bitLength = 64 - bits.words[used].countLeadingZeroBits() + used * 64
                    }
                    val slice: BitVector
                    // The slice copies bits offset until end, clipped to bitLength and shifted
                    // down to bit 0; an empty range, or one wholly at or above bitLength, gives an
                    // empty vector.
                    if (bitLength > offset && offset != end) {
                        if (end > bitLength) {
                            end = bitLength
                        }
                        val sliceLength = end - offset
                        slice = BitVector(sliceLength)
                        val lastWord = (sliceLength - 1) shr 6
                        val wordCount = lastWord + 1
                        val shift = offset and 0x3f
                        val aligned = shift == 0
                        var to = 0
                        var from = 0
                        while (to < lastWord) {
                            val sliceWords = slice.words
                            val bitsWords = bits.words
                            // Kotlin Long shifts use the count mod 64, so ushr offset and shl
                            // -offset join the high part of one word with the low part of the
                            // next; with offset 6, bits 6 to 63 of one word and 0 to 5 of the next
                            // form a slice word.
                            sliceWords[to] = if (aligned) bitsWords[from]
                            else (bitsWords[from] ushr offset) or (bitsWords[from + 1] shl -offset)
                            to++
                            from++
                        }
                        // mask keeps the bits below end within its word: end 40 gives ushr 24, the
                        // low 40 bits, and a multiple of 64 keeps all bits.
                        val mask = -1L ushr -end
                        val sliceWords = slice.words
                        end--
                        val last: Long
                        // If the slice's last bit sits at a lower bit position than offset's, it
                        // spans two source words and both are combined.
                        if ((end and 0x3f) < shift) {
                            val bitsWords = bits.words
                            val low = bitsWords[from] ushr offset
                            from++
                            last = low or ((bitsWords[from] and mask) shl -offset)
                        } else {
                            last = (bits.words[from] and mask) ushr offset
                        }
                        sliceWords[lastWord] = last
                        slice.size = wordCount
                        slice.trimSize()
                    } else {
                        slice = BitVector(0)
                    }
                    // Operation 0 ANDs the slice with value, 2 clears the bits set in value, 3 ORs
                    // value in, and 1 or any other code calls merge.
                    if (operation != 0) {
                        if (operation != 1) {
                            if (operation != 2) {
                                if (operation != 3) {
                                    slice.merge(value)
                                } else if (slice !== value) {
                                    val min = Math.min(slice.size, value.size)
                                    val sliceUsed = slice.size
                                    val valueUsed = value.size
                                    if (sliceUsed < valueUsed) {
                                        slice.ensureCapacity(valueUsed)
                                        slice.size = value.size
                                    }
                                    for (k in 0 until min) {
                                        slice.words[k] = slice.words[k] or value.words[k]
                                    }
                                    if (min < value.size) {
                                        System.arraycopy(value.words, min, slice.words, min, slice.size - min)
                                    }
                                }
                            } else {
                                for (k in Math.min(slice.size, value.size) - 1 downTo 0) {
                                    val sliceWords = slice.words
                                    val word = sliceWords[k]
                                    sliceWords[k] = value.words[k].inv() and word
                                }
                                slice.trimSize()
                            }
                        } else {
                            slice.merge(value)
                        }
                    } else if (slice !== value) {
                        // Words beyond value's size are zeroed and dropped first, since an AND
                        // with missing words yields zero.
                        while (true) {
                            var sliceUsed = slice.size
                            if (sliceUsed <= value.size) {
                                break
                            }
                            val sliceWords = slice.words
                            sliceUsed--
                            slice.size = sliceUsed
                            sliceWords[sliceUsed] = 0L
                        }
                        for (k in 0 until slice.size) {
                            slice.words[k] = slice.words[k] and value.words[k]
                        }
                        slice.trimSize()
                    }
                    // The low fieldLength bits of the slice are written back at offset, setting or
                    // clearing each target bit, so bits outside the field are untouched.
                    for (k in 0 until fieldLength) {
                        val bitIndex = offset + k
                        if (k < 0) {
                            throw IndexOutOfBoundsException(StringUtil.concat(k, "bitIndex < 0: "))
                        }
                        val wordIndex = k shr 6
                        // 1L shl k uses k mod 64, which selects bit k within word k shr 6; the
                        // same holds for bitIndex below.
                        if (wordIndex < slice.size && (slice.words[wordIndex] and (1L shl k)) != 0L) {
                            if (bitIndex < 0) {
                                throw IndexOutOfBoundsException(StringUtil.concat(bitIndex, "bitIndex < 0: "))
                            }
                            val targetWord = bitIndex shr 6
                            val required = targetWord + 1
                            // Setting a bit past the current size grows the vector first.
                            if (bits.size < required) {
                                bits.ensureCapacity(required)
                                bits.size = required
                            }
                            bits.words[targetWord] = bits.words[targetWord] or (1L shl bitIndex)
                        } else {
                            if (bitIndex < 0) {
                                throw IndexOutOfBoundsException(StringUtil.concat(bitIndex, "bitIndex < 0: "))
                            }
                            val targetWord = bitIndex shr 6
                            if (targetWord < bits.size) {
                                val bitsWords = bits.words
                                bitsWords[targetWord] = (1L shl bitIndex).inv() and bitsWords[targetWord]
                                // Clearing is followed by trimSize so the top word stays non-zero
                                // for the next field's bitLength computation.
                                bits.trimSize()
                            }
                        }
                    }
                    // After each field, the current 5-byte block is copied into that field's slot
                    // in out.
                    ByteUtils.writeAt(out, position, buffer.toByteArray())
                }
                // Only the first 5 bytes of the final block are returned, not out.
                return Arrays.copyOf(buffer.toByteArray(), 5)
            }
            else -> {
                // 2147483635 is Int.MAX_VALUE minus 12, so data.size + 12 cannot overflow.
                if (data.size > 2147483635) {
                    throw GeneralSecurityException("data too long")
                }
                val buffer = ByteBuffer.allocate(data.size + 12)
                if (buffer.remaining() - 12 < data.size) {
                    throw IllegalArgumentException("data output is too small")
                }
                val nonce = ByteArray(12)
                // A fresh random nonce is made on each call and written first in the output.
                SecureRandom().nextBytes(nonce)
                buffer.put(nonce)
                var key = KeyCache.key
                // The key is derived once with BigInteger modPow and cached in KeyCache.key, and
                // later calls reuse it.
                if (key == null) {
                    key = BigInteger(KeyParts.base).modPow(BigInteger(KeyParts.exponent), BigInteger(KeyParts.modulus))
                        .toByteArray()
                    KeyCache.key = key
                }
                PayloadCipher.seal(nonce, key, buffer, ByteBuffer.wrap(data))
                // Returns the whole backing array: the 12-byte nonce followed by what seal wrote.
                return buffer.array()
            }
        }
    }

    fun fetchRecord(): RecordResult? {
        // Marking the loader pending and looking up its key both happen under the store's lock;
        // pending is set even when no record is found, and null is returned in that case.
        val loader = target as RecordLoader
        val store = loader.store as RecordStore
        val record = synchronized(store) {
            loader.setPending(true)
            store.find((loader.kind as RecordQuery).key)
        }
        if (record != null) {
            return RecordResult(record)
        }
        return null
    }

    override fun onAdSkip() {
        // Passes false, where onClosedBeforeReward passes true.
        RewardAdSession.finishEarly(target as RewardAdSession, "AD_SKIPPED_BEFORE_REWARD", false)
    }
}
