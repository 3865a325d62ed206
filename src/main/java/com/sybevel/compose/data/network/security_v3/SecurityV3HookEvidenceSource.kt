/*
 * Contract for one detector: read returns the signals it found, or throws so the collector records
 * sourceId as failed.
 */
package com.sybevel.compose.data.network.security_v3

internal interface SecurityV3HookEvidenceSource {
    val sourceId: String

    fun read(): Set<SecurityV3HookSignal>
}
