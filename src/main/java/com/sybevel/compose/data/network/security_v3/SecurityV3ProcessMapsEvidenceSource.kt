/*
 * Scans the process memory-map text for two hook signals: any region whose permission column
 * contains rwx, and any line containing a marker substring. Each check walks the whole text on its
 * own. The LinkedHashSet keeps insertion order, so RWX_MEMORY comes before SUSPICIOUS_LIBRARY when
 * both are found, and empty text yields an empty set.
 */
package com.sybevel.compose.data.network.security_v3

import java.io.File

internal class SecurityV3ProcessMapsEvidenceSource(
    private val mapsReader: () -> String = { File("/proc/self/maps").readText() },
) : SecurityV3HookEvidenceSource {
    override val sourceId: String = "proc_self_maps"

    override fun read(): Set<SecurityV3HookSignal> {
        val maps = mapsReader()
        val signals = LinkedHashSet<SecurityV3HookSignal>()
        if (maps.lineSequence().any { it.hasWritableExecutableRegion() }) {
            signals.add(SecurityV3HookSignal.RWX_MEMORY)
        }
        if (maps.lineSequence().any { it.hasSuspiciousLibraryName() }) {
            signals.add(SecurityV3HookSignal.SUSPICIOUS_LIBRARY)
        }
        return signals
    }

    private fun String.hasWritableExecutableRegion(): Boolean {
        // Permissions are the second whitespace-separated column; for example, "7f00-7f10 rwxp 0
        // ..." gives rwxp, and a one-column line gives an empty string.
        val permissions = trim().split(Regex("\\s+"))
            .getOrNull(1)
            .orEmpty()
        return permissions.contains("rwx")
    }

    private fun String.hasSuspiciousLibraryName(): Boolean {
        // Lowercasing makes the match case-insensitive, and a marker anywhere in the line,
        // including inside a path, counts.
        val normalized = lowercase()
        return SUSPICIOUS_LIBRARY_MARKERS.any(normalized::contains)
    }

    private companion object {
        private val SUSPICIOUS_LIBRARY_MARKERS = setOf(
            "frida",
            "xposed",
            "zygisk",
            "lsposed",
            "substrate",
            "libhook",
        )
    }
}
