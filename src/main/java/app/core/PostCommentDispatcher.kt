/*
 * Holds the composer's enabled and expanded flags, text and callbacks, and passes them all to
 * dispatch when called with no arguments.
 */
package app.core

internal class PostCommentDispatcher(
    private val enabled: Boolean,
    private val expanded: Boolean,
    private val text: String,
    private val onSend: () -> Unit,
    private val onCancel: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dispatch(enabled, expanded, text, onSend, onCancel)
    }
}
