/*
 * Runs every evidence source once, in list order, and merges their results into one
 * SecurityV3HookEvidence, so one failing source never stops the others from being read.
 */
package com.sybevel.compose.data.network.security_v3

internal class SecurityV3HookEvidenceCollector(
    private val sources: List<SecurityV3HookEvidenceSource>,
) {
    fun collect(): SecurityV3HookEvidence {
        // Linked collections keep first-seen order, so signals and source ids come out in the
        // order the sources produced them.
        val signals = linkedSetOf<SecurityV3HookSignal>()
        val failedSources = linkedSetOf<String>()
        val signalsBySource = linkedMapOf<String, Set<SecurityV3HookSignal>>()

        // A throwing read adds its sourceId to failedSources and contributes no signals; a
        // repeated sourceId overwrites its earlier map entry, while the merged signal set keeps
        // both.
        sources.forEach { source ->
            runCatching { source.read() }
                .onSuccess { value ->
                    val sourceSignals = value.toSet()
                    signals.addAll(sourceSignals)
                    signalsBySource[source.sourceId] = sourceSignals
                }
                .onFailure { failedSources.add(source.sourceId) }
        }

        return SecurityV3HookEvidence(
            signals = signals,
            failedSources = failedSources,
            signalsBySource = signalsBySource,
        )
    }
}
