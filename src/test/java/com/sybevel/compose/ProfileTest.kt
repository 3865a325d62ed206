/*
 * Checks the profile view model's input rules and messages against a local backend, signed in as
 * account 1001. Each test builds a ProfileViewModel from the application container and waits for
 * its first profile load before acting. Waiting works by repeatedly idling the main looper, so
 * posted main-thread work and network replies can land. One-off messages are gathered by
 * collecting `events` on an Unconfined coroutine started before the action.
 */
package com.sybevel.compose

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.core.ProfileFieldKind
import app.core.ProfileMessage
import kotlinx.coroutines.launch
import app.stubs.backend.BackendServer
import com.sybevel.compose.ui.screens.profile.ProfileViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile editor's input rules (the edit itself is tested through the app in AccountTest). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server.
     */
    private val server = BackendServer()

    @After fun tearDown() = server.stop()

    /**
     * The server must be running before sign-in, and the view model is built after it, so its
     * first load runs as account 1001.
     */
    private fun signedInViewModel(): ProfileViewModel {
        startBackend(server)
        signIn(server, 1001)
        val container = ApplicationProvider.getApplicationContext<SybeVelApplication>().container
        return ProfileViewModel(container.forumApi, container.userTokenStore)
    }

    /**
     * Fails with "timed out" after 10 s; the 20 ms sleep gives background threads time between
     * looper idles.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A sex other than 1 or 2 is refused with a message and never sent. */
    @Test fun invalidSexRefused() {
        val vm = signedInViewModel()
        waitFor { vm.uiState.value.profile != null }
        val messages = mutableListOf<Any>()
        // Unconfined starts the collector at once, so it is subscribed before updateSex runs. The
        // assertion right after cancel only holds if the refusal is emitted during updateSex, with
        // no looper pump.
        val job = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Unconfined) { vm.events.collect { messages += it } }
        vm.updateSex(3)
        job.cancel()
        assertEquals(listOf<Any>(ProfileMessage("请选择正确的性别")), messages)
        assertTrue(!vm.uiState.value.saving)
    }

    /** A saved field or image shows the server's new completion (60% before the avatar, 80% after). */
    @Test fun uploadUpdatesProgress() {
        val vm = signedInViewModel()
        // The account's profile starts at 60, and the avatar upload should raise it to 80.
        waitFor { vm.uiState.value.profile?.infoProgress == 60 }
        vm.uploadImage(app.core.UploadType.Avatar, "a.png", "image/png", byteArrayOf(1))
        waitFor { vm.uiState.value.profile?.infoProgress == 80 }
    }

    /** A blank nickname is refused in the dialog and never sent. */
    @Test fun blankNicknameRefused() {
        val vm = signedInViewModel()
        waitFor { vm.uiState.value.profile != null }
        val before = vm.uiState.value.profile?.nickname
        vm.showEditDialog(ProfileFieldKind.Nickname)
        // Spaces only, so the check has to treat whitespace as blank.
        vm.updateDraftText("   ")
        vm.saveTextEdit()
        assertEquals("昵称不能为空", vm.uiState.value.dialogError)
        // A non-null field means the dialog stays open.
        assertTrue(vm.uiState.value.field != null && !vm.uiState.value.saving)
        assertEquals(before, vm.uiState.value.profile?.nickname)
    }

    /** A failed refresh over the shown profile says why. */
    @Test fun failedRefreshTellsWhy() {
        val vm = signedInViewModel()
        waitFor { vm.uiState.value.profile != null }
        // The failing route is added after the first load succeeded, so only this refresh fails.
        server.router.add("user/info") { app.stubs.backend.Reply.fail("资料服务维护中") }
        val messages = mutableListOf<Any>()
        val job = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Unconfined) { vm.events.collect { messages += it } }
        vm.refresh()
        waitFor { messages.isNotEmpty() }
        job.cancel()
        assertEquals(listOf<Any>(ProfileMessage("资料服务维护中")), messages)
    }
}
