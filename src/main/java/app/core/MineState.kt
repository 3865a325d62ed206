package app.core

/** The mine tab's state: the profile shown (a guest placeholder when logged out) and the load status. */
data class MineState(
    val profile: UserProfile,
    val isLoggedIn: Boolean,
    val isLoading: Boolean,
    val errorMessage: String?,
)

/** A loaded profile belongs to a signed-in user when its id is a positive number or any non-blank text. */
fun UserProfile.isComplete(): Boolean = id.toIntOrNull()?.let { it > 0 } ?: id.isNotBlank()

/** What the mine tab asks its screen to do. */
sealed interface MineEvent {
    /** Open the VIP centre. */
    data object LoadingEvent : MineEvent
    /** Open the messages. */
    data object NavigateBookshelf : MineEvent
    /** Open the invite page. */
    data object NavigateHome : MineEvent
    /** Open the profile editor. */
    data object NavigateReader : MineEvent
    /** Open login: the entry needs a signed-in user. */
    data object ReloadProfile : MineEvent
    /** Open account security. */
    data object NavigateLogin : MineEvent
    /** Open settings. */
    data object NavigateSettings : MineEvent
    data class MessageEvent(val message: String) : MineEvent
    /** Open the signed-in user's public home. */
    data class LoggedIn(val userId: String) : MineEvent
}
