/*
 * Holds native ad settings and checks whether they are usable; the default fails that check
 * because it is disabled.
 */
package app.core

data class GroMoreDetailNativeAdConfig(
    val enabled: Boolean,
    val codeId: String,
    val loadTimeoutMillis: Long,
    val dailyLimitEnabled: Boolean,
    val dailyLimit: Int,
    val minimumIntervalSeconds: Long,
    val maximumPerSession: Int,
    val businessTimezoneId: String,
    val runtimeConfig: AppInitAdConfig?,
) {
    /**
     * Requires the ad to be enabled, a code id of 5 to 30 digits, a 500 to 120000 ms timeout, a
     * positive daily limit when that limit is on, a non-negative interval and session cap, and a
     * runtime config.
     */
    val isValid: Boolean
        get() = enabled &&
            Regex("^[0-9]{5,30}$").matches(codeId) &&
            loadTimeoutMillis in 500..120_000 &&
            (dailyLimitEnabled.not() || dailyLimit > 0) &&
            minimumIntervalSeconds >= 0 &&
            maximumPerSession >= 0 &&
            runtimeConfig != null

    companion object {
        val DEFAULT = GroMoreDetailNativeAdConfig(
            enabled = false,
            codeId = "",
            loadTimeoutMillis = 5_000L,
            dailyLimitEnabled = false,
            dailyLimit = 0,
            minimumIntervalSeconds = 0L,
            maximumPerSession = 0,
            businessTimezoneId = "Asia/Shanghai",
            runtimeConfig = null,
        )
    }
}
