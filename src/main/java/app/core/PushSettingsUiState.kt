package app.core

internal data class PushSettingsUiState(
    val receiveMessagesEnabled: Boolean,
    val permissionState: PermissionState,
) {
    /**
     * Active only when the user opted in and the permission state allows delivery.
     */
    val isActive: Boolean
        get() = receiveMessagesEnabled && permissionStatus.allowed

    /** [permissionState] under the names the status card and [isActive] read it by. */
    val permissionStatus: PermissionState get() = permissionState
    val permission: PermissionState get() = permissionState
}
