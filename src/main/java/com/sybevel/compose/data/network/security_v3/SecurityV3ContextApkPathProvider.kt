/*
 * Reads APK locations from the app's ApplicationInfo. A missing base path becomes an empty string,
 * and missing split paths become an empty list, so callers never receive null.
 */
package com.sybevel.compose.data.network.security_v3

import android.content.Context
import app.core.ApkPathProvider
import app.core.ApkPaths

class SecurityV3ContextApkPathProvider(
    private val context: Context
) : ApkPathProvider {
    override fun read(): ApkPaths {
        val app = context.applicationInfo
        return ApkPaths(
            sourceDir = app.sourceDir ?: "",
            splitSourceDirs = app.splitSourceDirs?.toList() ?: emptyList()
        )
    }
}
