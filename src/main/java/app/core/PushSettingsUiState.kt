package app.core

internal data class PushSettingsUiState(
    val receiveMessagesEnabled: Boolean,
    val permissionState: PermissionState,
) {
    /**
     * Active only when the user opted in and the permission state allows delivery.
     */
    val isActive: Boolean
        get() = receiveMessagesEnabled && permissionState.granted
}
