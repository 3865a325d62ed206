/*
 * Keeps one Compose MutableState of ControlsVisible, starting at Initial, plus read-only views of
 * it. Writing state.value recomposes anything that reads these properties.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** 界面状态持有者：以可观察状态保存 ControlsVisible */
internal class ViewStateHolder {
    val state: MutableState<ControlsVisible> = mutableStateOf(ControlsVisible.Initial)

    /** 当前状态值 */
    val controlsVisible: ControlsVisible get() = state.value

    /** 可见性的逻辑否定 */
    val isHidden: Boolean get() = !controlsVisible.isVisible
}
