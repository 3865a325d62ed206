/*
 * Result of one observation: the policy decision, plus the evidence fields it was computed from,
 * carried over unchanged.
 */
package com.sybevel.compose.data.network.security_v3

internal data class SecurityV3HookObservation(
    val decision: SecurityV3HookDecision,
    val failedSources: Set<String>,
    val signals: Set<SecurityV3HookSignal>,
    val signalsBySource: Map<String, Set<SecurityV3HookSignal>> = emptyMap(),
)
