/*
 * Returns a lazy-list item lambda that draws ProfileHeroCard with the given profile, the login and
 * captcha flags, and both click callbacks.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * profile may be null, and ProfileHeroCard receives it unchanged; its last argument is passed by
 * position as null.
 */
fun profileHeaderItem(
    profile: UserProfile2?,
    isLoggedIn: Boolean,
    isCaptcha: Boolean,
    onSettingsClick: () -> Unit,
    onLoginClick: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    ProfileHeroCard(
        profile = profile,
        isLoggedIn = isLoggedIn,
        isCaptcha = isCaptcha,
        onSettingsClick = onSettingsClick,
        onLoginClick = onLoginClick,
        null,
    )
}
