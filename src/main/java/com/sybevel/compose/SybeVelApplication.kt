package com.sybevel.compose

import android.app.Application
import app.core.AppContainer

class SybeVelApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }

    /** The signing certificate digest this build expects; none is configured. */
    fun expectedSigningDigest(): String? = null
}
