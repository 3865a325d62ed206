package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The profile list's head item: every argument goes straight to heroCard, with its default
 * modifier for the last parameter.
 */
fun profileHeaderItem(
    profile: UserProfile2,
    isLoggedIn: Boolean,
    isCaptcha: Boolean,
    onSettingsClick: () -> Unit,
    onLoginClick: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    heroCard(
        profile = profile,
        isOwnProfile = isLoggedIn,
        isFollowing = isCaptcha,
        onFollowClick = onSettingsClick,
        onAvatarClick = onLoginClick,
        Modifier,
    )
}
