package com.sybevel.compose

import androidx.test.core.app.ApplicationProvider
import app.core.NoticePreferenceKeys
import app.stubs.backend.BackendServer
import kotlinx.coroutines.runBlocking

/** Starts the backend stand-in on this machine and points the app's API base URL setting at it. */
fun startBackend(server: BackendServer = BackendServer()): BackendServer {
    server.start()
    val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    runBlocking { app.container.settings.write(NoticePreferenceKeys.apiBaseUrl, server.baseUrl) }
    return server
}
