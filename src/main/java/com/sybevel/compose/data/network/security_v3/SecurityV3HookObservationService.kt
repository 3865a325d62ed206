/*
 * Collects evidence once per observe call and pairs it with the decision that
 * SecurityV3HookDetectionPolicy computes from that same evidence, so the decision and the reported
 * signals always match.
 */
package com.sybevel.compose.data.network.security_v3

internal class SecurityV3HookObservationService(
    private val collector: SecurityV3HookEvidenceCollector,
) {
    fun observe(): SecurityV3HookObservation {
        val evidence = collector.collect()
        return SecurityV3HookObservation(
            decision = SecurityV3HookDetectionPolicy.evaluate(evidence),
            failedSources = evidence.failedSources,
            signals = evidence.signals,
            signalsBySource = evidence.signalsBySource,
        )
    }
}
