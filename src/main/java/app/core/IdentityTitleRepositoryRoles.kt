/*
 * Shares one class among four slot layouts, one per constructor: ad tracking, a chained future
 * task, session refresh, and the general six-slot form that onCancel, onError and onSuccess read.
 * Each method casts the slots to the types of its own layout, so calling it on an instance built
 * by another constructor throws ClassCastException. For sessions, refresh and invalidate both bump
 * a generation counter, and a refresh that finds its generation stale returns the current state
 * instead of its result. For tasks, withTimeout and transform return new holders with only the
 * result future wrapped, and start turns the holder into a TrackedTask.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.view.View
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shared holder whose six slots are filled differently by each constructor; every member
 * reads the slots in the layout of the constructor it belongs to.
 */
class IdentityTitleRepository : CallbackTarget, AdSignalListener {
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    @JvmField
    val fourth: Any?

    @JvmField
    val fifth: Any?

    @JvmField
    val sixth: Any?

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, sixth: Any?) {
        // In this layout the outcome callbacks read three guard and handler pairs: first and
        // second, third and fourth, fifth and sixth.
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
    }

    constructor(
        clickListener: ClickListener,
        notifier: AdNotifier,
        dispatcher: AdEventDispatcher,
        viewTracker: ViewTracker,
        impressionListener: ImpressionListener,
    ) {
        // The impression flag starts false; recordClick and recordEvent forward only after
        // recordImpression has set it.
        sixth = AtomicBoolean(false)
        first = clickListener
        second = notifier
        third = dispatcher
        fourth = viewTracker
        fifth = impressionListener
    }

    constructor(
        environment: TaskEnvironment,
        key: Any?,
        name: String?,
        trigger: ResultFuture,
        steps: List<*>?,
        result: ResultFuture,
    ) {
        // withTimeout, transform and start take the scheduler, executor and event dispatcher from
        // this environment.
        sixth = environment
        first = key
        second = name
        third = trigger
        fourth = steps
        fifth = result
    }

    constructor(
        tokenSource: TokenSource,
        configSource: ConfigSource,
        guestSource: GuestSource,
        accountSource: AccountSource,
    ) {
        first = tokenSource
        second = configSource
        third = guestSource
        fourth = accountSource
        // This is the generation counter; refresh and invalidate each increment it.
        fifth = AtomicLong(0L)
        sixth = StateHolders.stateOf(SessionRefreshing)
    }

    companion object {
        @JvmStatic
        fun logNoAdsFallback(context: Context, flow: String) {
            val bundle = Bundle()
            bundle.putString("action", "no_ads_fallback")
            bundle.putString("flow", flow)
            // The analytics event is logged under the event name from the app settings, with
            // action "no_ads_fallback" and the given flow.
            val graph = AppGraph.instance
            graph.analytics.logEvent(context, graph.settings.eventName, bundle, LogCompletion(1))
        }

        @JvmStatic
        fun hashAccountId(accountId: String): String {
            if (accountId.isBlank()) {
                return "guest"
            }

            // Each digest byte is masked to 0..255 and padded to two hex digits, so -1 gives "ff"
            // and 10 gives "0a"; take(16) keeps the first 8 bytes of the hash.
            return MessageDigest.getInstance("SHA-256")
                .digest(accountId.toByteArray(Charsets.UTF_8))
                .joinToString("") { it.toInt().and(0xff).toString(16).padStart(2, '0') }
                .take(16)
        }
    }

    fun invalidate(reason: String) {
        (fifth as AtomicLong).incrementAndGet()
        val state = sixth as StateHolder
        // Any refresh still running sees the bumped generation and returns the current state. A
        // reason containing "REPLACED" becomes SessionReplaced, and a blank reason becomes
        // SessionInvalid("SESSION_INVALID").
        val next: SessionState = if (reason.contains("REPLACED")) {
            SessionReplaced(reason)
        } else {
            SessionInvalid(if (reason.isBlank()) "SESSION_INVALID" else reason)
        }
        state.updateState(null, next)
    }

    override fun recordClick() {
        if ((sixth as AtomicBoolean).get()) {
            (first as ClickListener).onAdClicked()
        }
    }

    @Synchronized
    override fun recordImpression(view: View) {
        // With compareAndSet, only the first call notifies and tracks, even if calls arrive
        // concurrently.
        if (!(sixth as AtomicBoolean).compareAndSet(false, true)) {
            return
        }
        (fifth as ImpressionListener).onAdImpression()
        (fourth as ViewTracker).track(view)
    }

    suspend fun refresh(): Any? {
        val accounts = (first as TokenSource).accounts
        val generations = fifth as AtomicLong
        val state = sixth as StateHolder
        // For example, this call takes generation 3; if invalidate or another refresh raises the
        // counter to 4 before the result arrives, the check below returns the state instead.
        val generation: Long = generations.incrementAndGet()
        val accountId: String = accounts.accountId()
        val accountHash: String = hashAccountId(accountId)
        state.updateState(null, SessionRefreshing)
        // A non-blank account refreshes through AccountSource. A blank one fetches the config,
        // then signs in as guest with the current time in epoch seconds.
        val result: SessionState = if (!accountId.isBlank()) {
            (fourth as AccountSource).refresh(generation)
        } else {
            when (val config = (second as ConfigSource).fetchConfig()) {
                is ConfigFailure -> SessionFailed(config.error)
                is ConfigReady -> (third as GuestSource).signInGuest(
                    config.config,
                    System.currentTimeMillis() / 1000L,
                    generation,
                )
            }
        }
        // A newer refresh has started; its outcome wins.
        if (generations.get() != generation) {
            return state.value
        }
        // Invalid and replaced results are published before the identity check, so they hold even
        // if the account changed.
        if (result is SessionInvalid || result is SessionReplaced) {
            state.publish(result)
            return result
        }
        val currentAccountId: String = accounts.accountId()
        // The account hash taken before the refresh is compared with the current one; a different
        // hash gives a mismatch result instead of the refresh result.
        if (hashAccountId(currentAccountId) != accountHash) {
            val mismatch = SessionMismatch("IDENTITY_CHANGED_DURING_REFRESH")
            state.updateState(null, mismatch)
            return mismatch
        }
        state.publish(result)
        return result
    }

    /**
     * The new holder shares the environment, key, name, trigger and steps; only the result future
     * is wrapped, and this holder is left unchanged.
     */
    fun withTimeout(seconds: Long): IdentityTitleRepository {
        val unit = TimeUnit.SECONDS
        val environment = sixth as TaskEnvironment
        val name = second as String?
        val trigger = third as ResultFuture
        val steps = fourth as List<*>?
        val timed = FutureOps.withTimeout(fifth as ResultFuture, seconds, unit, environment.scheduler)
        return IdentityTitleRepository(environment, first, name, trigger, steps, timed)
    }

    /**
     * The function runs on the environment's executor, and a new holder is returned as in
     * withTimeout.
     */
    fun transform(function: FutureTransform): IdentityTitleRepository {
        val environment = sixth as TaskEnvironment
        val executor = environment.executor
        val name = second as String?
        val trigger = third as ResultFuture
        val steps = fourth as List<*>?
        val transformed = FutureOps.transform(fifth as ResultFuture, function, executor)
        return IdentityTitleRepository(environment, first, name, trigger, steps, transformed)
    }

    fun start(): TrackedTask {
        val environment = sixth as TaskEnvironment
        var name = second as String?
        val key = first
        // With no name given, the key must be a TaskKey, whose name is used.
        if (name == null) {
            name = (key as TaskKey).name
        }
        val result = fifth as ResultFuture
        val task = TrackedTask(key, name, result)
        // The started event is dispatched before any listener is attached to the trigger or the
        // task.
        environment.events.dispatch(TaskStartedEvent(task))
        val trigger = third as ResultFuture
        val runnable = TaskRunnable(18, this, false, task)
        val direct = DirectExecutors.direct
        // The runnable runs when the trigger completes, on DirectExecutors.direct.
        trigger.addListener(runnable, direct)
        FutureOps.addCallback(task, TaskCallback(8, this, false, task), direct)
        return task
    }

    override fun onCancel() {
        val done = first as AtomicBoolean
        val handler = second as OutcomeHandler
        // Only the first call to a pair's callback invokes its handler; later calls do nothing.
        if (done.compareAndSet(false, true)) {
            handler.invoke(CancelledOutcome)
        }
    }

    override fun onError() {
        val done = third as AtomicBoolean
        val handler = fourth as OutcomeHandler
        if (done.compareAndSet(false, true)) {
            handler.invoke(FailedOutcome)
        }
    }

    override fun onSuccess() {
        val done = fifth as AtomicBoolean
        val handler = sixth as OutcomeHandler
        if (done.compareAndSet(false, true)) {
            handler.invoke(SucceededOutcome)
        }
    }

    override fun recordEvent() {
        if ((sixth as AtomicBoolean).get()) {
            (second as AdNotifier).notifyEvent()
            val sink: EventSink = third as AdEventDispatcher
            // The marker is dispatched while holding the sink's lock.
            synchronized(sink) {
                sink.dispatch(AdEvents.marker)
            }
        }
    }
}
