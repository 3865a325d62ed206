package app.core

/** Whether the app may post notifications, and whether Android asks for it at run time (13+). */
data class PermissionState(val enabled: Boolean, val needsRuntimePermission: Boolean) {
    val granted: Boolean get() = enabled
    val allowed: Boolean get() = enabled

    /** Only a runtime permission can be asked for from the app; otherwise only system settings help. */
    val canRequest: Boolean get() = !enabled && needsRuntimePermission

    /** Off, and the app cannot ask for it any more: only the system settings can turn it on. */
    val isPermanentlyDenied: Boolean get() = !enabled && !needsRuntimePermission
}
