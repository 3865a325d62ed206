/*
 * Result of the hook policy: a report flag, a reason code and the independence counts.
 */
package com.sybevel.compose.data.network.security_v3

data class SecurityV3HookDecision(
    val shouldReport: Boolean,
    val reason: String,
    val independentSignalCount: Int,
    val independentSourceCount: Int = independentSignalCount,
)
