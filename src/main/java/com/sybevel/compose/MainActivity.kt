package com.sybevel.compose

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.core.SybeVelComposeApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as SybeVelApplication).container
        // Downloads left queued or running when the app last stopped go back into WorkManager.
        lifecycleScope.launch { runCatching { container.downloadRepository.resumeQueuedDownloads() } }
        setContent { SybeVelComposeApp((application as SybeVelApplication).container) }
    }
}
