/*
 * Wraps a SessionStore so it compares and hashes as a reference to that store's suspending
 * currentToken function, rebuilding that reference on each call.
 */
package app.core

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CurrentTokenAdapter(
    @JvmField val store: SessionStore,
) : FunctionAdapter {
    override fun equals(other: Any?): Boolean =
        other is CurrentTokenAdapter && getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()

    /**
     * Arity 1 counts the continuation parameter of the suspending currentToken.
     */
    override fun getFunctionDelegate(): Function<*> =
        FunctionReferenceImpl(1, store, SessionStore::class.java, "currentToken", "currentToken(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0)

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
