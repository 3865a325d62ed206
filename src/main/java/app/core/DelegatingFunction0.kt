/*
 * Wraps a no-argument function and forwards each invocation to it unchanged.
 */
package app.core

private class DelegatingFunction0(
    private val delegate: () -> Any?
) : () -> Any? {
    override fun invoke(): Any? = delegate()
}
