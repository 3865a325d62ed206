package app.core

internal class ControlsVisibilitySync(
    private val readerUiState: ReaderUiState,
    private val keepVisible: Boolean,
    private val viewState: ViewStateHolder,
) {
    // Shows the controls when the reader state asks for it or when they must stay visible.
    operator fun invoke() {
        // Any one of the three conditions is enough; when none holds this leaves the current value
        // alone and never hides the controls.
        if (readerUiState.activeState.isActive() || readerUiState.controlsRequested || keepVisible) {
            viewState.state.value = ControlsVisible.VISIBLE
        }
    }
}
