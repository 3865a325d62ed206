/*
 * Wraps a PreferenceFlow so values pass through TransformedCollector; each collect call starts
 * with a fresh holder set to UNSET.
 */
package app.core

import kotlin.jvm.internal.Ref

class TransformedFlow(
    val transform: (Any?, Any?) -> Any?,
    private val source: PreferenceFlow
) : PreferenceFlow {
    override suspend fun collect(collector: Collector<Any?>) {
        val ref = Ref.ObjectRef<Any?>()
        ref.element = CoroutineLauncher.UNSET
        source.collect(TransformedCollector(this, ref, collector))
    }
}
