/*
 * Holds the merged signals, the ids of sources whose read threw, and each successful source's own
 * signal set.
 */
package com.sybevel.compose.data.network.security_v3

internal data class SecurityV3HookEvidence(
    val signals: Set<SecurityV3HookSignal>,
    val failedSources: Set<String>,
    val signalsBySource: Map<String, Set<SecurityV3HookSignal>> = emptyMap(),
)
