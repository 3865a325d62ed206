package app.core

import androidx.compose.foundation.text.KeyboardActionScope

/**
 * The send key of a comment field: while the field can be edited a non-blank text is sent (a blank
 * one is left as it is); a disabled or read-only field closes the input instead.
 */
internal fun dispatch(enabled: Boolean, readOnly: Boolean, text: String, onSend: () -> Unit, onCancel: () -> Unit) {
    if (!enabled || readOnly) onCancel() else if (text.isNotBlank()) onSend()
}

/** The keyboard's send action for [CommentInputField], dispatching the values it was built with. */
internal fun CommentActions(enabled: Boolean, readOnly: Boolean, text: String, onSend: () -> Unit, onCancel: () -> Unit): KeyboardActionScope.() -> Unit {
    val dispatcher = PostCommentDispatcher(enabled, readOnly, text, onSend, onCancel)
    return { dispatcher() }
}
