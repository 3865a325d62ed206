/*
 * Wraps an AppAccessProofProvider as a FunctionAdapter whose delegate is a reference to its
 * dispose method.
 */
package app.core

import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl

// Adapts a reference to AppAccessProofProvider.dispose so that equal references compare equal.
internal class DisposableAdapter(
    val callback: AppAccessProofProvider
) : FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> =
        FunctionReferenceImpl(0, callback, AppAccessProofProvider::class.java, "dispose", "dispose()V", 0)

    /**
     * Equality and hashCode both go through that delegate, so two adapters around the same
     * provider match.
     */
    override fun equals(other: Any?): Boolean = other is DisposableAdapter &&
            getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
