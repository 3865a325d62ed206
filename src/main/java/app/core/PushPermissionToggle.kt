/*
 * Turns a push-notification toggle into a stored boolean setting plus an event for the UI, after
 * refreshing the view model's permission state from the repository. Both functions check
 * permission first, then save and emit; they differ only when enabling without a granted
 * permission.
 */
package app.core

import com.sybevel.compose.ui.screens.settings.PushSettingsViewModel
import kotlinx.coroutines.flow.update

internal suspend fun enablePushNotifications(
    viewModel: PushSettingsViewModel,
    enabled: Boolean,
) {
    val repository = viewModel.repository
    val events = viewModel.events
    val permissionState = repository.checkNotificationPermission()
    // Done before any branch so the UI shows the current permission even on early returns.
    viewModel.uiState.update { it.copy(permissionState = permissionState) }

    // If either the flag or the permission is off, false is stored; only when both are on is true
    // stored.
    if (!enabled || !permissionState.granted) {
        repository.saveBooleanSetting(enabled = false)
        events.emit(ToastMessage2(if (permissionState.granted) "已关闭消息通知" else "通知权限未开启，可在系统设置中允许通知"))
        return
    }

    repository.saveBooleanSetting(enabled = true)
    events.emit(ToastMessage2("已开启消息通知"))
}

internal suspend fun updatePushNotifications(
    viewModel: PushSettingsViewModel,
    enabled: Boolean,
) {
    val repository = viewModel.repository
    val events = viewModel.events
    val permissionState = repository.checkNotificationPermission()
    viewModel.uiState.update { it.copy(permissionState = permissionState) }

    if (!enabled) {
        repository.saveBooleanSetting(enabled = false)
        events.emit(ToastMessage2("已关闭消息通知"))
        return
    }

    when {
        permissionState.granted -> {
            repository.saveBooleanSetting(enabled = true)
            events.emit(ToastMessage2("已开启消息通知"))
        }

        // Permission missing but requestable: nothing is saved and a request hint is emitted, so
        // the stored value stays unchanged.
        permissionState.canRequest -> events.emit(PermissionHints.request)

        else -> {
            // Permission neither granted nor requestable, so false is stored despite enabled being
            // true.
            repository.saveBooleanSetting(enabled = false)
            events.emit(ToastMessage2("请先在系统设置中允许通知权限"))
        }
    }
}
