/*
 * Decides whether hook signals warrant a report. Root and emulator detections are ignored, and a
 * report needs at least two other signals across at least two sources. Both public entry points
 * funnel into one private evaluate. A bare signal set has no per-source data, so it can never
 * report.
 */
package com.sybevel.compose.data.network.security_v3

internal object SecurityV3HookDetectionPolicy {
    private val lowConfidenceSignals = setOf(
        SecurityV3HookSignal.ROOT_DETECTED,
        SecurityV3HookSignal.EMULATOR_DETECTED,
    )

    fun evaluate(signals: Set<SecurityV3HookSignal>): SecurityV3HookDecision =
        evaluate(signals, emptySet(), null)

    fun evaluate(evidence: SecurityV3HookEvidence): SecurityV3HookDecision =
        evaluate(
            signals = evidence.signals,
            failedSources = evidence.failedSources,
            sourceSignals = evidence.signalsBySource.values,
        )

    private fun evaluate(
        signals: Set<SecurityV3HookSignal>,
        failedSources: Set<String>,
        sourceSignals: Collection<Set<SecurityV3HookSignal>>?,
    ): SecurityV3HookDecision {
        // Root and emulator detections are dropped, so root plus two other signals gives a count
        // of 2.
        val independentCount = signals.filterNot(lowConfidenceSignals::contains).size
        // Sources that reported at least one signal beyond the low-confidence ones
        val independentSourceCount = sourceSignals?.count { sourceSignalSet ->
            sourceSignalSet.any { it !in lowConfidenceSignals }
        } ?: 0
        // A failed source blocks reporting even when both thresholds are met.
        if (failedSources.isNotEmpty()) {
            return SecurityV3HookDecision(
                shouldReport = false,
                reason = "EVIDENCE_UNAVAILABLE",
                independentSignalCount = independentCount,
                independentSourceCount = independentSourceCount,
            )
        }
        if (independentCount >= 2 && independentSourceCount >= 2) {
            return SecurityV3HookDecision(
                shouldReport = true,
                reason = "MULTIPLE_INDEPENDENT_SIGNALS",
                independentSignalCount = independentCount,
                independentSourceCount = independentSourceCount,
            )
        }
        // Enough signals with no per-source data gets its own reason. Too few signals, or signals
        // that come from only one source, fall to the generic reason.
        val reason = if (independentCount >= 2 && sourceSignals == null) {
            "SOURCE_PROVENANCE_UNAVAILABLE"
        } else {
            "SINGLE_OR_LOW_CONFIDENCE_SIGNAL"
        }
        return SecurityV3HookDecision(
            shouldReport = false,
            reason = reason,
            independentSignalCount = independentCount,
            independentSourceCount = independentSourceCount,
        )
    }
}
