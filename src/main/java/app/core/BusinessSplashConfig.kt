/*
 * Holds separate splash limits for cold start and background resume, plus a background threshold
 * in seconds and a timezone id; limitFor returns the limit that matches the given Period.
 */
package app.core

data class BusinessSplashConfig(
    val coldStart: LimitState,
    val backgroundResume: LimitState,
    val backgroundThresholdSeconds: Long,
    val businessTimezoneId: String,
) {
    fun limitFor(trigger: Period): LimitState =
        when (trigger) {
            Period.ColdStart -> coldStart
            Period.BackgroundResume -> backgroundResume
        }

    companion object {
        val DEFAULT = BusinessSplashConfig(
            coldStart = LimitState.DEFAULT,
            backgroundResume = LimitState.DEFAULT,
            backgroundThresholdSeconds = 30L,
            businessTimezoneId = "Asia/Shanghai",
        )
        /**
         * Disabled keeps DEFAULT's 30-second threshold and timezone and replaces only both limits.
         */
        val Disabled = DEFAULT.copy(coldStart = LimitState.DISABLED, backgroundResume = LimitState.DISABLED)
    }
}
