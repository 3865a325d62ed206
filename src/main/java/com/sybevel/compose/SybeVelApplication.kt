package com.sybevel.compose

import android.app.Application
import androidx.work.Configuration
import app.core.AppContainer

class SybeVelApplication : Application(), Configuration.Provider {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }

    /** WorkManager starts on first use with this configuration (no manifest merging brings its initializer). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /** The signing certificate digest this build expects; none is configured. */
    fun expectedSigningDigest(): String? = null
}
