package app.core

/** Text fields of the profile editor, with the longest value each accepts. */
enum class ProfileFieldKind(val maxLength: Int) {
    Nickname(16),
    Intro(100),
}

/** The dialog open on the profile screen: the sex picker ([ProfileDefault]) or a [TextEditor]. */
sealed interface ProfileField

object ProfileDefault : ProfileField

/** One-off profile screen events. */
sealed interface ProfileEvent

object ProfileLoginRequired : ProfileEvent

data class ProfileMessage(val text: String) : ProfileEvent

data class ProfileState(
    val profile: UserProfile2? = null,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val saving: Boolean = false,
    val errorMessage: String? = null,
    val field: ProfileField? = null,
    val draft: String = "",
    val dialogError: String? = null,
) {
    val loaded: Boolean get() = profile != null

    /** The text editor's message line: why the last save was refused, or blank. */
    val currentValue: String get() = dialogError.orEmpty()
}
