package com.sybevel.compose

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.core.ProfileFieldKind
import app.stubs.backend.BackendServer
import com.sybevel.compose.ui.screens.profile.ProfileViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J21 (part): the profile editor's view model against the stand-in; its screen is not in the build yet. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server = BackendServer()

    @After fun tearDown() = server.stop()

    private fun signedInViewModel(): ProfileViewModel {
        startBackend(server)
        signIn(server, 1001)
        val container = ApplicationProvider.getApplicationContext<SybeVelApplication>().container
        return ProfileViewModel(container.forumApi, container.userTokenStore)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A new nickname is saved through user/edit and shows in the profile, and the server keeps it. */
    @Test fun nicknameSaved() {
        val vm = signedInViewModel()
        waitFor { vm.uiState.value.profile != null }
        vm.showEditDialog(ProfileFieldKind.Nickname)
        vm.updateDraftText("  新昵称  ")
        vm.saveTextEdit()
        waitFor { vm.uiState.value.field == null }
        assertEquals("新昵称", vm.uiState.value.profile?.nickname)
        val reloaded = ProfileViewModel(vm.repository, vm.tokenStore)
        waitFor { reloaded.uiState.value.profile != null }
        assertEquals("新昵称", reloaded.uiState.value.profile?.nickname)
    }

    /** A blank nickname is refused in the dialog and never sent. */
    @Test fun blankNicknameRefused() {
        val vm = signedInViewModel()
        waitFor { vm.uiState.value.profile != null }
        val before = vm.uiState.value.profile?.nickname
        vm.showEditDialog(ProfileFieldKind.Nickname)
        vm.updateDraftText("   ")
        vm.saveTextEdit()
        assertEquals("昵称不能为空", vm.uiState.value.dialogError)
        assertTrue(vm.uiState.value.field != null && !vm.uiState.value.saving)
        assertEquals(before, vm.uiState.value.profile?.nickname)
    }
}
