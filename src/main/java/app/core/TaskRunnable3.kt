/*
 * Runs one action on target, chosen by kind and fixed at construction, after casting target to the
 * type that branch expects, so a mismatched target makes the cast throw. Kind 0 drains a TaskQueue
 * and kind 16 loops without end over a CSI event queue. The other kinds do a single step: they
 * release ad listeners, report failures or completion through remote callbacks, tear down web
 * views and overlays, or grab a spinner frame. Any kind outside 0 to 28, negatives included, falls
 * to the final branch.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.os.Binder
import android.os.Parcelable
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.msdk.adapter.ks.base.utils.MediationApiLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level

// Runs one of several deferred actions on its target; the action is chosen by kind.
class TaskRunnable3(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        // Every branch except kind 14 casts target as non-null, so a null target throws there
        // instead of being skipped.
        when (kind) {
            0 -> {
                // Kind 0 polls tasks until poll returns null, which ends the loop and returns.
                while (true) {
                    val runner = target as TaskQueue
                    // The runner's lock covers only the poll, so other threads can use the queue
                    // while the task below executes unlocked.
                    val task = synchronized(runner) { runner.poll() } ?: break
                    val ownerTask = task.owner
                    // A task without an owner throws here, before any logging or execution.
                    ownerTask!!
                    val logManager = TaskQueue.logger.isLoggable(Level.FINE)
                    // startNanos stays -1 when FINE logging is off; it is only read when logging
                    // is on, so no negative duration is printed.
                    var startNanos = -1L
                    if (logManager) {
                        startNanos = System.nanoTime()
                        DataStoreReader.log(task, ownerTask, "starting")
                    }
                    try {
                        var completed = false
                        // If execute throws, completed stays false and this same runnable is
                        // resubmitted to the pool's executor, so the remaining queued tasks keep
                        // draining on another thread while this thread rethrows.
                        try {
                            TaskQueue.execute(runner, task)
                            completed = true
                        } finally {
                            if (!completed) {
                                (runner.pool.executor as ThreadPoolExecutor).execute(this)
                            }
                        }
                    } catch (e: Throwable) {
                        if (logManager) {
                            DataStoreReader.log(task, ownerTask, "failed a run in " + DataStoreReader.formatNanos(System.nanoTime() - startNanos))
                        }
                        // Rethrowing ends this thread's loop after the failure is logged with its
                        // elapsed time.
                        throw e
                    }
                    if (logManager) {
                        DataStoreReader.log(task, ownerTask, "finished run in " + DataStoreReader.formatNanos(System.nanoTime() - startNanos))
                    }
                }
            }
            1 -> {
                val holder = target as DrawExpressAd
                val view = holder.drawAd
                if (view != null) {
                    // Rendering happens only when both the draw ad and the context from contextRef
                    // are present; otherwise nothing is reported.
                    val contextObj = holder.contextRef.get() as Context?
                    if (contextObj != null) {
                        holder.drawView = view.getDrawView(contextObj)
                        // The ad slot's width and height are reported as the rendered size.
                        holder.notifyRenderSuccess(holder.adSlot.width, holder.adSlot.height)
                    }
                }
            }
            2 -> (target as DeferredCallback).run()
            3 -> (target as ManualUnityBannerResponder).run()
            4 -> (target as DPSdkConfig).run()
            5 -> {
                val holder = target as ReloadAction
                holder.errorView.visibility = 4
                holder.page.webView.reload()
            }
            6 -> {
                val holder = target as KsFullVideoLoader
                MediationApiLog.i("TMe", "ks_KsFullVideoLoader onDestroy")
                // Kinds 6, 8 and 10 follow the same steps: clear the ad's interaction listener,
                // then drop the reference. The safe call is still needed inside the null check
                // because the property is mutable.
                if (holder.fullScreenVideoAd != null) {
                    holder.fullScreenVideoAd?.setFullScreenVideoAdInteractionListener(null)
                    holder.fullScreenVideoAd = null
                }
            }
            7 -> (target as DeferredLoader).run()
            8 -> {
                val holder = target as KsInterstitialLoader
                if (holder.interstitialAd != null) {
                    holder.interstitialAd?.setAdInteractionListener(null)
                    holder.interstitialAd = null
                }
            }
            9 -> {
                val holder = target as KsBiddingAd
                // toInt drops any fraction if the cpm is floating-point, for example 12.9 is sent
                // as 12.
                holder.ksAd.sendWinNotification(holder.getCpm().toInt())
            }
            10 -> {
                val holder = target as KsRewardVideoLoader
                if (holder.rewardVideoAd != null) {
                    holder.rewardVideoAd?.setRewardAdInteractionListener(null)
                    holder.rewardVideoAd = null
                }
            }
            11 -> {
                val holder = target as WrappedAdFailureNotifier
                val listener = holder.delegate.listener
                if (listener != null) {
                    try {
                        // Kinds 11, 12 and 15 send failure code 1 to an optional listener. Only
                        // RemoteException is caught and logged, and any other exception propagates
                        // out of run.
                        listener.onAdFailedToLoad(1)
                    } catch (e: RemoteException) {
                        DataStoreReader.logWarn("Could not notify onAdFailedToLoad event.", e)
                    }
                }
            }
            12 -> {
                val holder = target as AdFailureNotifier
                val listener = holder.listener
                if (listener != null) {
                    try {
                        listener.onAdFailedToLoad(1)
                    } catch (e: RemoteException) {
                        DataStoreReader.logWarn("Could not notify onAdFailedToLoad event.", e)
                    }
                }
            }
            13 -> {
                val holder = target as CompletionNotifier
                val proxy = holder.callback
                if (proxy != null) {
                    try {
                        // Kind 13 writes an empty typed list into the parcel before the
                        // transaction with code 1.
                        val emptyList = Collections.emptyList<Parcelable>()
                        val parcel = proxy.obtainParcel()
                        parcel.writeTypedList(emptyList)
                        proxy.transact(parcel, 1)
                    } catch (e: RemoteException) {
                        DataStoreReader.logWarn("Could not notify onComplete event.", e)
                    }
                }
            }
            14 -> {
                // This nullable cast is the only branch where a null target is a silent no-op.
                val holder = target as RemoteAdCallback?
                if (holder != null) {
                    try {
                        holder.notifyError(1)
                    } catch (e: RemoteException) {
                        DataStoreReader.logRemoteFailure("#007 Could not call remote method.", e)
                    }
                }
            }
            15 -> {
                val holder = target as RewardedFailureNotifier
                val listener = holder.rewardedListener
                if (listener != null) {
                    try {
                        listener.onRewardedVideoAdFailedToLoad(1)
                    } catch (e: RemoteException) {
                        DataStoreReader.logWarn("Could not notify onRewardedVideoAdFailedToLoad event.", e)
                    }
                }
            }
            16 -> {
                val reporter = target as CsiReporter
                // Kind 16 blocks on take and only leaves the loop by returning when interrupted
                // while taking or reading the tick. Exceptions from the later steps propagate.
                while (true) {
                    val event: CsiEvent
                    val tick: String?
                    try {
                        event = (reporter.queue as ArrayBlockingQueue<*>).take() as CsiEvent
                        tick = event.tickString()
                    } catch (e: InterruptedException) {
                        DataStoreReader.logWarn("CsiReporter:reporter interrupted", e)
                        return
                    }
                    // Events whose tick is null or empty are dropped without building a URL.
                    if (!TextUtils.isEmpty(tick)) {
                        val baseParams = reporter.baseParams as LinkedHashMap<*, *>
                        // The runtime state update and the read of the event's params happen
                        // together under the event's lock.
                        val params = synchronized(event.lock) {
                            AdServices.instance.runtimeState.update()
                            event.params
                        } as Map<*, *>?
                        val map = LinkedHashMap<Any?, Any?>(baseParams)
                        if (params != null) {
                            for (entry in params.entries) {
                                val key = entry.key as String
                                val value = entry.value as String
                                // current is null when the key is not in the base params. The
                                // per-key merger, or DEFAULT for keys without one, combines it
                                // with the event's value.
                                val current = map[key] as String?
                                val merger = (reporter.mergers as HashMap<String, *>)[key] as ParamMerger?
                                    ?: ParamMerger.DEFAULT
                                map[key] = merger.merge(current, value)
                            }
                        }
                        val builder = Uri.parse(reporter.baseUrl as String).buildUpon()
                        for (entry in map.entries) {
                            builder.appendQueryParameter(entry.key as String, entry.value as String)
                        }
                        // The tick is appended raw after "&it=" instead of through
                        // appendQueryParameter, so it always comes last and is not encoded by the
                        // builder.
                        val url = Texts.appendAll(StringBuilder(builder.build().toString()), "&it=", tick)
                        // When writeToFile is set, the URL is never pinged. It goes to the file,
                        // or only a warning is logged if the file is null, and both paths continue
                        // to the next event.
                        if ((reporter.writeToFile as AtomicBoolean).get()) {
                            val file = reporter.file as File?
                            if (file != null) {
                                var stream: FileOutputStream? = null
                                try {
                                    // The file is opened in append mode, so each event adds one
                                    // line ending in byte 10, a newline.
                                    stream = FileOutputStream(file, true)
                                    stream.write(url.toByteArray(Charset.defaultCharset()))
                                    stream.write(10)
                                } catch (e: IOException) {
                                    DataStoreReader.logWarn("CsiReporter: Cannot write to file: sdk_csi_data.txt.", e)
                                } finally {
                                    if (stream != null) {
                                        try {
                                            stream.close()
                                        } catch (e: IOException) {
                                            DataStoreReader.logWarn("CsiReporter: Cannot close file: sdk_csi_data.txt.", e)
                                        }
                                    }
                                }
                                continue
                            }
                            DataStoreReader.logWarnMessage("CsiReporter: File doesn't exists. Cannot write CSI data to file.")
                            continue
                        }
                        // This is reached only when file output is off.
                        HttpPinger.ping(reporter.context, reporter.sdkVersion as String, url)
                    }
                }
            }
            17 -> {
                val holder = target as PendingBinderCall
                if (holder.callback != null) {
                    holder.callback?.invoke()
                    // After the callback runs, Binder commands pending on this thread are flushed
                    // to the driver instead of waiting.
                    Binder.flushPendingCommands()
                }
            }
            18 -> {
                val holder = target as WorkerTask
                Thread.currentThread()
                holder.process()
            }
            19 -> (target as ManualAdapterResponder).respond()
            20 -> {
                val future = target as Future<*>
                // A future that is already done is left alone. Otherwise cancel(true) also
                // interrupts its thread if the task is running.
                if (!future.isDone) {
                    future.cancel(true)
                }
            }
            21 -> (target as PeriodicTask).tick()
            22 -> {
                val holder = target as SpinnerOverlay
                // The spinner is removed only when removeOnDone is set and it is still attached to
                // a parent.
                if (holder.removeOnDone && holder.spinnerView.parent != null) {
                    holder.container.removeView(holder.spinnerView)
                }
                // A null frameBitmap skips the grab entirely. The jank branch below sets it to
                // null, so later runs stop grabbing.
                if (holder.frameBitmap != null) {
                    val startTime = SystemClock.elapsedRealtime()
                    if (holder.textureView.getBitmap(holder.frameBitmap) != null) {
                        holder.frameGrabbed = true
                    }
                    val elapsed = SystemClock.elapsedRealtime() - startTime
                    if (DataStoreReader.isDebugLoggable()) {
                        // 46 is only the builder's initial capacity.
                        DataStoreReader.logDebug(StringBuilder(46).append("Spinner frame grab took ").append(elapsed).append("ms").toString())
                    }
                    // The check uses a strict comparison: with a threshold of 16, a grab taking 16
                    // ms passes, while one taking 20 ms disables the spinner and reports "20" as
                    // spinner_jank if a reporter exists.
                    if (elapsed > holder.jankThresholdMs) {
                        DataStoreReader.logWarnMessage("Spinner frame grab crossed jank threshold! Suspending spinner.")
                        holder.spinnerEnabled = false
                        holder.frameBitmap = null
                        val reporter = holder.reporter
                        reporter?.addParam("spinner_jank", java.lang.Long.toString(elapsed))
                    }
                }
            }
            23 -> {
                val snackBarManager = AdServices.instance.snackBarManager
                val entry = target as TrackedEntry
                // The entry is removed from the snackbar host state held by the shared AdServices
                // instance.
                snackBarManager.snackbarHostState.remove(entry)
            }
            24 -> {
                val owner = (target as ClientCloseTask).owner
                // Kinds 24 and 27 both call prepareClose first, then remove the current overlay's
                // content view and close it. With no current overlay, only prepareClose runs.
                owner.prepareClose()
                val ps = (owner.host as AdWebView).currentOverlay()
                ps?.let { p ->
                    p.overlayContainer.removeView(p.contentView)
                    p.close(true)
                }
            }
            25 -> ((target as AdWebViewClient).host as AdWebView).destroy()
            // Kinds 25 and 26 tear down the web view holders without any checks.
            26 -> WebViewContainer.teardown(target as WebViewContainer)
            27 -> {
                val holder = target as OverlayCloseTask
                holder.owner.prepareClose()
                val ps = (holder.owner.host as AdWebView).currentOverlay()
                ps?.let { p ->
                    p.overlayContainer.removeView(p.contentView)
                    p.close(true)
                }
            }
            28 -> (target as WebViewStateHolder).update()
            else -> {
                val holder = target as NativeAdLoadTask
                val proxy = holder.config.callback
                if (proxy != null) {
                    try {
                        // The ad from resultRef may be null and is written as is.
                        val rl = holder.resultRef.get() as RemoteAd?
                        val context = holder.context
                        val handle = ContextHandle(context)
                        val parcel = proxy.obtainParcel()
                        // The ad is written first and the context handle second, then the
                        // transaction is sent with code 1.
                        ParcelWriter.write(parcel, rl)
                        ParcelWriter.write(parcel, handle)
                        proxy.transact(parcel, 1)
                    } catch (e: RemoteException) {
                        // A RemoteException is logged as an error and not rethrown.
                        DataStoreReader.logError("RemoteException when notifyAdLoad is called", e)
                    }
                }
            }
        }
    }
}
