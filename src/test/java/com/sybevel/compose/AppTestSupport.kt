package com.sybevel.compose

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.net.NetworkCapabilities
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.core.NoticePreferenceKeys
import app.stubs.backend.BackendServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.close
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/**
 * Starts the backend stand-in on this machine and points the app's API base URL setting at it. Robolectric starts
 * no content providers, so the manifest's startup provider (process lifecycle) is started here as a device would;
 * the startup library keeps its state across tests, so later tests attach the process lifecycle to their own app.
 * The admin session store is one DataStore per process: a session an earlier test's server issued is dropped.
 */
fun startBackend(server: BackendServer = BackendServer()): BackendServer {
    val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    if (AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer::class.java)) {
        ProcessLifecycleInitializer().create(app)
    } else {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "app.m7q4r8.reader.androidx-startup")
    }
    // The emulated device's network is connected but never validated, so WorkManager's network constraint would
    // never be met: report it validated, as a device online reports it.
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    // WorkManager is one per process and would keep the first test's app: this test's app gets its own, as on a device.
    WorkManagerImpl.getInstance()?.close()
    WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
    server.start()
    runBlocking {
        app.container.settings.write(NoticePreferenceKeys.apiBaseUrl, server.baseUrl)
        app.container.muteCoordinator.clear()
    }
    return server
}

/** Signs the app in as the stand-in's account [accountId] (seeded): the stand-in issues the session, the app stores its token. */
fun signIn(server: BackendServer, accountId: Long = 1001L): String {
    val token = "test-session-$accountId"
    synchronized(server.state.accounts) { server.state.accounts.sessions[token] = accountId }
    val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    runBlocking { app.container.settings.write(stringPreferencesKey("user_token"), token) }
    return token
}

/** A stand-in whose first notice is already acknowledged, so no notice dialog covers the screens. */
fun ackedBackend() = BackendServer().also { it.state.ackedNotices.add(1L to 1L) }

/** Closes the app's activity (if launched) and stops the stand-in. */
fun closeApp(scenario: ActivityScenario<*>?, server: BackendServer) {
    scenario?.close()
    server.stop()
}

/** Whether a node with [text] (or containing it, with [substring]) shows. */
fun ComposeTestRule.shows(text: String, substring: Boolean = false) = onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Waits up to [timeout] ms until [text] shows. */
fun ComposeTestRule.waitForText(text: String, timeout: Long = 30_000, substring: Boolean = false) = try {
    waitUntil(timeout) { shows(text, substring) }
} catch (e: ComposeTimeoutException) {
    throw AssertionError("\"$text\" did not show; the screen:\n" + onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
}

/** Until the start-up checks finish, their cover takes the taps: tap [target] (while it shows) until [shown] shows. */
fun ComposeTestRule.tapUntilShown(target: String, shown: String) = waitUntil(30_000) {
    onAllNodesWithText(shown).fetchSemanticsNodes().isNotEmpty().also { open ->
        if (!open && shows(target)) onAllNodesWithText(target)[0].performClick()
    }
}

/**
 * Taps the mine tab until it shows the signed-in account [accountId]'s nickname: until the profile has loaded, the tab's
 * entries open the login page.
 */
fun ComposeTestRule.openMineAs(server: BackendServer, accountId: Long) {
    val nickname = server.state.accounts.find(accountId)!!.fields["nickname"]!!.content
    waitForText("我的")
    waitUntil(15_000) {
        if (!shows(nickname, substring = true)) onAllNodesWithText("我的")[0].performClick()
        shows(nickname, substring = true)
    }
}

/** Ads on in init/index with only [placements] active (no splash). */
fun BackendServer.enableAds(vararg placements: String) {
    val ads = initConfig["ads"] as JsonObject
    val active = (ads["placements"] as JsonObject).mapValues { (name, value) ->
        JsonObject((value as JsonObject) + ("active" to JsonPrimitive(if (name in placements) 1 else 0)))
    }
    initConfig = JsonObject(initConfig + ("ads" to JsonObject(ads + mapOf("enabled" to JsonPrimitive(1), "placements" to JsonObject(active)))))
}

/** Answers the picker the app started last with the file [name] in its cache folder, as the system picker hands it back. */
fun ActivityScenario<MainActivity>.pickFile(name: String) = onActivity { activity ->
    val picker = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(activity.cacheDir, name))))
}

/** Copies the window with PixelCopy (View.draw does not draw Compose's layers under Robolectric). */
fun ActivityScenario<MainActivity>.copyWindow(): Bitmap {
    lateinit var bitmap: Bitmap
    onActivity { activity ->
        val view = activity.window.decorView
        bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        while (result == -1) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PixelCopy.SUCCESS, result)
    }
    return bitmap
}
