/*
 * Turns each incoming value into another value chosen by the integer mode fixed at construction,
 * and passes the result to the downstream collector. Some modes drop a value instead of emitting
 * it. Modes 0, 1 and 6 to 10 derive ad settings from app configuration, modes 2 and 4 convert
 * sizes or layout constraints into bounds, mode 3 unwraps a load outcome, mode 5 filters nulls,
 * and the remaining modes parse stored strings. The incoming value must have the type its mode
 * casts to, otherwise the cast throws ClassCastException.
 */
package app.core

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

// Maps each upstream value according to [mode] and forwards the result to [downstream].
class ModeMappingCollector(
    @JvmField val downstream: Collector,
    @JvmField val mode: Int,
) : Collector {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> downstream.emit((value as AppConfig).adConfig)
            // Falls back to ReadConfig.Disabled when the config is invalid, or the
            // ReaderChapterEnd placement is missing or disabled. The delay is clamped to 0..300
            // seconds, so 500 becomes 300 and -5 becomes 0.
            1 -> downstream.emit((value as AppConfig).adConfig.takeIf(AppInitAdConfig::isValid)?.placements?.get(SourcePlacement.ReaderChapterEnd)?.takeIf(AdPlacementConfig::enabled)?.let {
                ReadConfig(
                    timeoutMillis = it.timeoutMillis,
                    delaySeconds = it.delaySeconds.coerceIn(0L, 300L),
                    codeId = it.codeId,
                    enabled = true,
                )
            } ?: ReadConfig.Disabled)
            2 -> {
                val size = value as Size
                val bounds = when {
                    // Unspecified is tested first because its dimensions are NaN, and the next
                    // check would drop it. Here it maps to the default bounds instead.
                    size == Size.Unspecified -> SizeBounds.Default
                    // This drops any dimension below 0.5 and any NaN, because comparisons with NaN
                    // are false. For example, Size(0.4f, 100f) emits nothing. Finite dimensions
                    // are rounded, so 12.5 becomes 13, and an infinite dimension becomes
                    // Unbounded.
                    !(size.width >= 0.5 && size.height >= 0.5) -> null
                    else -> SizeBounds(
                        widthDp = if (size.width.isFinite()) PixelDimension(size.width.roundToInt()) else DimensionDefaults.Unbounded,
                        heightDp = if (size.height.isFinite()) PixelDimension(size.height.roundToInt()) else DimensionDefaults.Unbounded,
                    )
                }
                if (bounds != null) downstream.emit(bounds)
            }
            // A failure rethrows its error out of emit, so it propagates to whoever is driving the
            // collection rather than being emitted.
            3 -> when (val result = value as LoadOutcome) {
                is LoadSuccess -> downstream.emit(result.status)
                is LoadFailure -> throw result.error
            }
            4 -> {
                // Constraints for which isZero holds emit nothing. An unbounded axis maps to
                // Unbounded instead of using its max value.
                val bounds = (value as Constraints).takeIf { !it.isZero }?.let { constraints ->
                    SizeBounds(
                        widthDp = if (constraints.hasBoundedWidth) PixelDimension(constraints.maxWidth) else DimensionDefaults.Unbounded,
                        heightDp = if (constraints.hasBoundedHeight) PixelDimension(constraints.maxHeight) else DimensionDefaults.Unbounded,
                    )
                }
                if (bounds != null) downstream.emit(bounds)
            }
            // Null values are skipped, and everything else passes through unchanged.
            5 -> if (value != null) downstream.emit(value)
            6 -> {
                val appConfig = value as AppInitAdConfig
                downstream.emit(
                    when {
                        // The slot stays Disabled unless the config is valid, the DetailNative
                        // placement is enabled and adConfigFor returns a value. The branch above
                        // already requires the DetailNative entry to exist, which is why the !!
                        // lookups can read it. A missing time zone, or one rejected by
                        // isValidTimeZone, is replaced by Asia/Shanghai. A built state that fails
                        // isValid also collapses to Disabled.
                        !appConfig.isValid() -> AdSlotState.Disabled
                        appConfig.placements[SourcePlacement.DetailNative]?.enabled != true -> AdSlotState.Disabled
                        else -> PlacementRules.adConfigFor(appConfig)?.let { sdk ->
                            AdSlotState(
                                enabled = true,
                                codeId = appConfig.placements[SourcePlacement.DetailNative]!!.codeId,
                                timeoutMillis = appConfig.placements[SourcePlacement.DetailNative]!!.timeoutMillis,
                                cacheable = appConfig.placements[SourcePlacement.DetailNative]!!.cacheable,
                                priority = appConfig.placements[SourcePlacement.DetailNative]!!.priority,
                                intervalMillis = appConfig.placements[SourcePlacement.DetailNative]!!.intervalMillis,
                                retryCount = appConfig.placements[SourcePlacement.DetailNative]!!.retryCount,
                                timeZone = appConfig.readingReward?.timeZone
                                    ?.takeIf(CategoryPlaceholderFactory::isValidTimeZone)
                                    ?: "Asia/Shanghai",
                                sdk = sdk,
                            ).takeIf(AdSlotState::isValid) ?: AdSlotState.Disabled
                        } ?: AdSlotState.Disabled
                    },
                )
            }
            7 -> {
                val appConfig = value as AppInitAdConfig
                // Every rejected path emits this disabled state, which has an empty code and a
                // 5000 ms timeout.
                val fallback = RewardAdState(
                    placement = SourcePlacement.DownloadReward,
                    runtimeSlot = RuntimePlacement.DOWNLOAD_REWARD,
                    enabled = false,
                    codeId = "",
                    timeoutMillis = 5000L,
                    sdk = null,
                )
                // The placement is null if the config is invalid or the DownloadReward entry is
                // missing or disabled. adConfigFor is only called once a placement exists.
                val placement = appConfig.takeIf(AppInitAdConfig::isValid)?.placements?.get(SourcePlacement.DownloadReward)
                    ?.takeIf(AdPlacementConfig::enabled)
                val dto = placement?.let { PlacementRules.adConfigFor(appConfig) }
                downstream.emit(
                    if (placement == null || dto == null) {
                        fallback
                    } else {
                        // An enabled state that fails isValid is replaced by the disabled
                        // fallback.
                        RewardAdState(
                            placement = SourcePlacement.DownloadReward,
                            runtimeSlot = RuntimePlacement.DOWNLOAD_REWARD,
                            enabled = true,
                            codeId = placement.codeId,
                            timeoutMillis = placement.timeoutMillis,
                            sdk = dto,
                        ).takeIf(RewardAdState::isValid) ?: fallback
                    },
                )
            }
            8 -> {
                val appConfig = value as AppInitAdConfig
                // This follows the same pattern as the download reward, but for HomeNative, and it
                // falls back to HomeSlotState.Disabled.
                val placement = appConfig.takeIf(AppInitAdConfig::isValid)?.placements?.get(SourcePlacement.HomeNative)?.takeIf(AdPlacementConfig::enabled)
                val dto = placement?.let { PlacementRules.adConfigFor(appConfig) }
                downstream.emit(
                    if (placement == null || dto == null) {
                        HomeSlotState.Disabled
                    } else {
                        HomeSlotState(
                            enabled = true,
                            codeId = placement.codeId,
                            timeoutMillis = placement.timeoutMillis,
                            sdk = dto,
                        ).takeIf(HomeSlotState::isValid) ?: HomeSlotState.Disabled
                    },
                )
            }
            // The adConfigFor result is emitted as it is, with no validity filtering here.
            9 -> downstream.emit(PlacementRules.adConfigFor(value as AppInitAdConfig))
            10 -> {
                val appConfig = value as AppInitAdConfig
                val fallback = RewardAdState(
                    placement = SourcePlacement.ReadingReward,
                    runtimeSlot = RuntimePlacement.READING_REWARD,
                    enabled = false,
                    codeId = "",
                    timeoutMillis = 5000L,
                    sdk = null,
                )
                // The reward must come from a valid config and be enabled. The placement lookup
                // below skips the validity check, but a null reward still forces the fallback.
                val reward = appConfig.takeIf(AppInitAdConfig::isValid)?.readingReward?.takeIf(PublicReadingRewardConfig::enabled)
                val placement = appConfig.placements[SourcePlacement.ReadingReward]?.takeIf(AdPlacementConfig::enabled)
                // adConfigFor is consulted only when both the reward and an enabled ReadingReward
                // placement exist.
                val dto = reward?.takeIf { placement?.enabled == true }?.let { PlacementRules.adConfigFor(appConfig) }
                downstream.emit(
                    if (placement == null || reward == null || dto == null) {
                        fallback
                    } else {
                        RewardAdState(
                            placement = SourcePlacement.ReadingReward,
                            runtimeSlot = RuntimePlacement.READING_REWARD,
                            enabled = true,
                            codeId = placement.codeId,
                            timeoutMillis = placement.timeoutMillis,
                            sdk = dto,
                        ).takeIf(RewardAdState::isValid) ?: fallback
                    },
                )
            }
            // Any stored string matching no theme's storageValue falls back to System.
            11 -> downstream.emit((value as String).let { raw ->
                AppThemeMode.all.firstOrNull { it.storageValue == raw } ?: AppThemeMode.System
            })
            // Only "1" or "true", in any letter case, yields true. So "TRUE" gives true, while
            // "yes" and "0" give false.
            12 -> downstream.emit((value as String).let { it == "1" || it.equals("true", ignoreCase = true) })
            else -> downstream.emit((value as String).isNotBlank())
        }
    }
}
