/*
 * Drives the reading-reward gate through the same objects the reader uses, against a local backend
 * with the reading_reward ad placement on. Most tests call the reward session service directly
 * inside runBlocking. The coordinator test launches the app and collects the coordinator's events
 * on a main-thread scope. Progress comes from pumping the main looper and its clock in 50 ms
 * steps. Each test checks both the app's reward state and the server's tickets and confirmations,
 * so a chapter only counts as open once the server has confirmed it.
 */
package com.sybevel.compose

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.core.AbortedResult
import app.core.AdPlacement
import app.core.AdReadyEvent
import app.core.ConfirmedEvent
import app.core.ConfirmedResult
import app.core.CreatedResult
import app.core.FailedResult
import app.core.GuestAppliedResult
import app.core.NormalReaderRewardAdCoordinator
import app.core.ReaderEvent
import app.core.ReadingRewardConfirmed
import app.core.ReadingRewardPhase
import app.core.ReadingRewardVerificationMaterial
import app.core.RejectedResult
import app.core.RewardVideoHolder
import app.core.RuntimeRewardActions
import app.core.SessionRewardActions
import app.core.TicketSigning
import app.stubs.backend.BackendServer
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The reading gate, through the classes the reader calls: the reward coordinator with the stand-in reward video and
 * the reward session service. The SDK's "watched" alone opens nothing: only the server's confirmation does.
 */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalCoroutinesApi::class)
class ReadingRewardTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = BackendServer().also { it.state.ackedNotices.add(1L to 1L) }
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * SupervisorJob keeps one failing child from cancelling the others; the scope is cancelled in
     * tearDown.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val app get() = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    private val container get() = app.container
    /**
     * The same proof of a watched ad is passed to every confirmReward call and to the replayed
     * confirm.
     */
    private val watched = ReadingRewardVerificationMaterial("ad-verified-token", "")

    @After fun tearDown() {
        // The scope is cancelled first, so its coroutines stop before the activity closes and the
        // server goes away.
        scope.cancel()
        scenario?.close()
        server.stop()
    }

    /**
     * The placement is enabled before the backend starts. With launch false only the service layer
     * is used; otherwise the test waits for the home screen's "推荐" tab.
     */
    private fun signedIn(accountId: Long = 1001L, launch: Boolean = false) {
        server.enableAds("reading_reward")
        startBackend(server)
        signIn(server, accountId)
        if (!launch) return
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(15_000) { rule.onAllNodesWithText("推荐").fetchSemanticsNodes().isNotEmpty() }
    }

    /** Runs the main looper (its clock too, in 50 ms steps) until [done], for at most 10 s of wall time. */
    private fun pumpUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idleFor also advances the looper clock, so delayed callbacks fire. The 5 ms sleep
            // lets other threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Runs [block] on the main thread's scope until it is done. */
    private fun <T> onMain(block: suspend () -> T): T {
        // The block runs on the main scope and completes by pumping the looper, not by blocking.
        // getCompleted is only valid once isCompleted is true.
        val result = scope.async { block() }
        pumpUntil { result.isCompleted }
        return result.getCompleted()
    }

    @Test fun nonVipWatchesTheAdAndTheChapterOpensOnceTheServerConfirms() {
        signedIn(launch = true)
        val coordinator = NormalReaderRewardAdCoordinator(
            RuntimeRewardActions(app, container.adRuntime), SessionRewardActions(container.rewardSessionService),
            RewardVideoHolder(app), scope, "chapter-gate-0001",
        )
        val events = mutableListOf<ReaderEvent>()
        // UNDISPATCHED subscribes the collector before the video task is launched, so no early
        // event is missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { coordinator.eventFlow.collect { events += it } }
        scope.launch { coordinator.runtimeStartVideoTask() }
        pumpUntil { AdReadyEvent in events }
        coordinator.show()
        // show must return true on the live activity for the ad to be on screen.
        scenario!!.onActivity { assertTrue(coordinator.gateway.show(it)) }
        // The ad is on screen and the server holds a pending ticket: nothing is open yet.
        assertNull(container.readingRewardState.state.value)
        pumpUntil { events.any { it is ConfirmedEvent } }
        // A single confirmation gives progress 1, and the server records exactly one confirmation
        // for account:1001.
        assertEquals(1L, container.readingRewardState.state.value?.progress?.current)
        assertEquals(1, server.state.rewards.confirmations["account:1001"]?.size)
    }

    @Test fun vipReadsWithoutAnAd() {
        signedIn(accountId = 1002L, launch = true)
        // Account 1002 gets no valid ad slot, and starting a session is aborted with a VIP reason.
        assertFalse(onMain { container.adRuntime.awaitSlot(AdPlacement.ReadingReward) }.isValid())
        assertEquals(AbortedResult("VIP_NO_AD_REQUIRED"), onMain { container.rewardSessionService.beginRewardSession() })
    }

    @Test fun refusedConfirmKeepsTheChapterClosed() = runBlocking {
        signedIn()
        // With a daily limit of 0 the server rejects the confirm even though the session was
        // created.
        server.state.rewards.dailyLimit = 0
        val service = container.rewardSessionService
        assertTrue(service.beginRewardSession() is CreatedResult)
        assertEquals(RejectedResult("DAILY_LIMIT_REACHED"), service.confirmReward(watched))
        assertNull(container.readingRewardState.state.value)
    }

    /** A signed-out reader's reward is counted on the device, under the reading reward of the server's start-up config. */
    @Test fun guestRewardFollowsTheServersReadingRewardConfig() = runBlocking {
        server.enableAds("reading_reward")
        startBackend(server)
        val on = server.initConfig
        val ads = on["ads"] as JsonObject
        // JsonObject is a Map, so `+` copies the reading_reward object with enabled set to 0; the
        // copy is nested back into the init config below.
        val off = JsonObject(ads["reading_reward"] as JsonObject + ("enabled" to JsonPrimitive(0)))
        server.initConfig = JsonObject(on + ("ads" to JsonObject(ads + ("reading_reward" to off))))
        val service = container.rewardSessionService
        // This call is made while the server's config has the reward off.
        assertEquals(FailedResult("READING_REWARD_CONFIG_UNAVAILABLE", true), service.issueGuestReward("guest-gate-0001"))
        // The stored config has it off, so it is read again from the server, which has it on now.
        server.initConfig = on
        val granted = service.issueGuestReward("guest-gate-0002") as GuestAppliedResult
        // The first guest grant is newly applied and brings progress to 1.
        assertTrue(granted.newlyApplied)
        assertEquals(1L, granted.state.progress.current)
    }

    @Test fun aConfirmedTicketCountsOnce() = runBlocking {
        signedIn()
        val service = container.rewardSessionService
        service.beginRewardSession()
        assertTrue(service.confirmReward(watched) is ConfirmedResult)
        // The local ticket is used up, and replaying the server ticket grants nothing more.
        assertEquals(FailedResult("PENDING_TICKET_MISSING", false), service.confirmReward(watched))
        // Exactly one ticket exists, the one just confirmed.
        val ticket = server.state.rewards.tickets.keys.single()
        // Confirms the same ticket again through the client with a new signing id. The server
        // answers ALREADY_CONFIRMED and adds no second confirmation.
        val replay = container.readingRewardClient.confirm(ticket, watched, TicketSigning("replay-0001", ReadingRewardPhase.CONFIRMING))
        assertEquals("ALREADY_CONFIRMED", (replay as ReadingRewardConfirmed).reason)
        assertEquals(1, server.state.rewards.confirmations["account:1001"]?.size)
    }
}
