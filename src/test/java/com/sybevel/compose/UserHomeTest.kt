package com.sybevel.compose

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.BackendServer
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J22: a user home the server does not know shows the server's reason and no head. */
@RunWith(RobolectricTestRunner::class)
class UserHomeTest {
    private val server = BackendServer()

    @After fun tearDown() = server.stop()

    @Test fun unknownUserShowsReason() {
        startBackend(server)
        val container = ApplicationProvider.getApplicationContext<SybeVelApplication>().container
        val vm = UserHomeViewModel("9999", container.contentRepository)
        val end = System.currentTimeMillis() + 10_000
        while (vm.uiState.value.isLoading) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("用户不存在", vm.uiState.value.errorMessage)
        assertEquals(null, vm.uiState.value.profile)
    }
}
