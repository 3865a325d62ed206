/*
 * Checks how SecurityViewModel reports a missing session and failed requests, run under
 * Robolectric against a local BackendServer that tearDown stops after each test. Each test starts
 * the server, may sign in, and then builds the view model from the application container's account
 * repository and session store. Where a test checks one-off events, it starts collecting vm.events
 * before calling refresh, so the emission is caught, and cancels the collector afterwards. Every
 * wait goes through waitFor, which runs posted main-thread work between checks.
 */
@file:OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)

package com.sybevel.compose

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.core.SecurityEvent
import app.core.SecurityLoginRequired
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import com.sybevel.compose.ui.screens.account.SecurityViewModel
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The security screen's rules: no session asks for the login, a failed request shows why. */
@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    private val server = BackendServer()

    @After fun tearDown() = server.stop()

    private fun viewModel(): SecurityViewModel {
        val container = ApplicationProvider.getApplicationContext<SybeVelApplication>().container
        return SecurityViewModel(container.accountRepository, container.sessionStore)
    }

    /**
     * Polls every 20 ms and idles the main looper each round, so work posted to the main thread
     * runs; it fails with "timed out" after 10 000 ms.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun noSessionAsksForLogin() {
        startBackend(server)
        val vm = viewModel()
        val events = mutableListOf<Any>()
        // Dispatchers.Unconfined starts the collector at once in this thread, so it is subscribed
        // before refresh emits.
        val job = GlobalScope.launch(Dispatchers.Unconfined) { vm.events.collect { events += it } }
        vm.refresh()
        waitFor { events.isNotEmpty() }
        job.cancel()
        // distinct() accepts the login event arriving more than once, but no other event.
        assertEquals(listOf<Any>(SecurityLoginRequired), events.distinct())
        assertEquals(false, vm.uiState.value.isLoading)
    }

    @Test fun unreachableServerShowsNetworkError() {
        startBackend(server)
        signIn(server, 1001)
        // The session stays stored while the server is gone, so the request fails at the network.
        server.stop()
        val vm = viewModel()
        // No refresh call here: the test waits on the load the view model starts by itself.
        waitFor { !vm.uiState.value.isLoading }
        assertEquals("网络连接失败，请稍后重试", vm.uiState.value.errorMessage)
    }

    @Test fun failedRefreshOverShownInfoTellsWhy() {
        startBackend(server)
        signIn(server, 1001)
        val vm = viewModel()
        // Waiting for a first successful load makes the failure below land on info that is already
        // shown.
        waitFor { vm.uiState.value.securityInfo != null }
        server.router.add("user/security") { Reply.fail("安全服务维护中") }
        val events = mutableListOf<Any>()
        val job = GlobalScope.launch(Dispatchers.Unconfined) { vm.events.collect { events += it } }
        vm.refresh()
        waitFor { events.isNotEmpty() }
        job.cancel()
        // Compared without distinct(): exactly one event.
        assertEquals(listOf<Any>(SecurityEvent.StringEvent("安全服务维护中")), events)
    }
}
