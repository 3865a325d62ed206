package app.core

/** A one-off message of the push settings page. */
data class ToastMessage2(val message: String)

/** Events of the push settings page besides messages. */
object PermissionHints {
    /** Ask Android for the notification permission. */
    val request = Any()
}
