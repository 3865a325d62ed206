/*
 * Holds a nickname tone and two badge lists, with an expiry time in epoch seconds.
 */
package app.core

data class CommunityIdentityPresentation(
    val nicknameTone: NicknameTone,
    val compactBadges: List<CommunityBadgeResponse>,
    val profileBadges: List<CommunityBadgeResponse>,
    val validUntilEpochSeconds: Long,
) {
    companion object {
        /**
         * Default tone, no badges, and expiry at epoch zero.
         */
        val EMPTY = CommunityIdentityPresentation(
            nicknameTone = NicknameTone.Default,
            compactBadges = emptyList(),
            profileBadges = emptyList(),
            validUntilEpochSeconds = 0L,
        )
    }
}
