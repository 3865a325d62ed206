package com.sybevel.compose

import androidx.test.core.app.ApplicationProvider
import app.core.PendingSession
import app.core.ReadingRewardConfirmed
import app.core.ReadingRewardCreated
import app.core.ReadingRewardDenied
import app.core.ReadingRewardPhase
import app.core.ReadingRewardVerificationMaterial
import app.core.TicketSigning
import app.stubs.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J47: the reading-reward gate opens only when the server confirms the ticket; the SDK's "watched" alone does not. */
@RunWith(RobolectricTestRunner::class)
class ReadingRewardTest {
    private val server = BackendServer()
    private val signing = TicketSigning("attempt-0001", ReadingRewardPhase.WAITING_FOR_CALLBACK)
    private val watched = ReadingRewardVerificationMaterial("ad-verified-token", "")
    private val client get() = ApplicationProvider.getApplicationContext<SybeVelApplication>().container.readingRewardClient

    private fun signedIn(accountId: Long = 1001L) {
        startBackend(server)
        signIn(server, accountId)
    }

    @After fun tearDown() = server.stop()

    @Test fun ticketUnlocksOnlyAfterServerConfirmsAndCountsOnce() = runBlocking {
        signedIn()
        val ticket = (client.create("attempt-0001", signing) as ReadingRewardCreated).ticket
        // The ad finished but no verification came with it: the ticket stays pending.
        assertTrue(client.confirm(ticket, ReadingRewardVerificationMaterial("", ""), signing) is PendingSession)
        val confirmed = client.confirm(ticket, watched, signing) as ReadingRewardConfirmed
        assertEquals(1L, confirmed.state.remainingChapters)
        // Reusing the ticket answers ALREADY_CONFIRMED and grants nothing more.
        assertEquals("ALREADY_CONFIRMED", (client.confirm(ticket, watched, signing) as ReadingRewardConfirmed).reason)
        assertEquals(1, server.state.rewards.confirmations["account:1001"]?.size)
    }

    @Test fun refusedConfirmKeepsTheGate() = runBlocking {
        signedIn()
        server.state.rewards.dailyLimit = 0
        val ticket = (client.create("attempt-0001", signing) as ReadingRewardCreated).ticket
        assertEquals(ReadingRewardDenied("DAILY_LIMIT_REACHED"), client.confirm(ticket, watched, signing))
        assertTrue(client.query(ticket, signing) is PendingSession)
    }

    @Test fun vipUserNeedsNoAd() = runBlocking {
        signedIn(accountId = 1002L)
        assertEquals(ReadingRewardDenied("VIP_NO_AD_REQUIRED"), client.create("attempt-0001", signing))
    }
}
