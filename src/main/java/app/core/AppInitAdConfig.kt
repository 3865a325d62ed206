/*
 * Holds the ad configuration read at app start and decides, through hasActivePlacement, whether
 * any placement may run. The secondary constructor fills the fields it does not take with blanks:
 * empty appId, zero version and expiry, no target, default observability and no reward. Configs
 * built that way therefore never report an active placement.
 */
package app.core

data class AppInitAdConfig(
    val status: AppInitStatus,
    val enabled: Boolean,
    val emergencyOff: Boolean,
    val appId: String,
    val configVersion: Long,
    val expiresAtEpochSeconds: Long,
    val target: AdIdProvider?,
    val placements: Map<String, PlacementEntry>,
    val observability: ObservabilityConfig,
    val readingReward: RewardConfig?
) {
    /**
     * The ad part under the other field names that ErrorFormatter.emptyConfig gives: requests switched off count as
     * emergency-off; the switch text, refetch interval, cap, source and token are nothing the app reads.
     */
    constructor(
        status: AppInitStatus,
        enabled: Boolean,
        requestEnabled: Boolean,
        adSwitch: String,
        refetchAfterMinutes: Long,
        capCount: Long,
        capResetHourMs: Long?,
        placements: Map<String, PlacementEntry>,
        source: AppInitSource,
        tencentToken: String?,
    ) : this(status, enabled, !requestEnabled, "", 0L, 0L, null, placements, ObservabilityConfig(), null)

    /**
     * True only when all five checks pass. For example, MATCHED, enabled, not emergency-off, appId
     * "a1" and one active placement gives true. An appId of "  " gives false whatever the
     * placements hold.
     */
    val hasActivePlacement: Boolean
        get() = status ==AppInitStatus.MATCHED && enabled && !emergencyOff && appId.isNotBlank() &&
            placements.values.any { it.active }

    /**
     * Folds each field with factor 31 and adds the constant right after status. Equals stays the
     * generated one, so equal configs still hash alike.
     */
    override fun hashCode(): Int {
        var result = status.hashCode()
        // schema version, always 1
        result = 31 * result + 1
        result = 31 * result + enabled.hashCode()
        result = 31 * result + emergencyOff.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + configVersion.hashCode()
        result = 31 * result + expiresAtEpochSeconds.hashCode()
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + placements.hashCode()
        result = 31 * result + observability.hashCode()
        result = 31 * result + (readingReward?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "AppInitAdConfig(status=$status, schemaVersion=1, enabled=$enabled, emergencyOff=$emergencyOff, " +
            "appId=$appId, configVersion=$configVersion, expiresAtEpochSeconds=$expiresAtEpochSeconds, " +
            "target=$target, placements=$placements, observability=$observability, readingReward=$readingReward)"
}
