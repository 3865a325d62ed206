package app.core

/** Whether the reader's top and bottom controls are shown; like the reader's state they start shown ([Initial]). */
enum class ControlsVisible(val isVisible: Boolean) {
    Initial(true),
    VISIBLE(true),
    HIDDEN(false),
}
