package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import java.util.concurrent.atomic.AtomicLong

typealias JsonObject = kotlinx.serialization.json.JsonObject
typealias EpochClock = () -> Long
typealias AdIdentityProvider = () -> AdIdProvider?

/** The start-up configuration from init/index, as the app uses it. */
data class AppConfig(
    val versionCode: Long,
    val versionName: String,
    val forceUpdate: Boolean,
    val updateUrl: String,
    val updateDescription: String,
    val helpUrl: String,
    val feedbackUrl: String,
    val adConfig: AppInitAdConfig,
    val snapshot: String,
    val fetchedAt: Long,
    val sequence: Long,
) {
    /**
     * A config under the other field names that ErrorFormatter.emptyConfig gives: the version, links and ad part
     * the app reads; the module, logging, reading, tunnel and shard-package parts are nothing the app uses.
     */
    internal constructor(
        latestVersionCode: String,
        latestVersionName: String,
        forceUpdateProgress: String,
        helpUrl: String,
        feedbackUrl: String,
        modules: AppInitModuleConfig,
        fastLogging: AppInitLogConfig,
        reading: AppInitReadingConfig,
        tunnelServerUrl: String,
        ads: AppInitAdConfig,
        shardPackageUrl: String,
        shardPackageSize: Long,
    ) : this(latestVersionCode.toLongOrNull() ?: 0L, latestVersionName, forceUpdateProgress == "1", "", "", helpUrl, feedbackUrl, ads, "", 0L, 0L)
}

data class AppInitLogConfig(val value: String)

class AppInitReadingConfig

enum class AppInitSource { DEFAULT }

enum class AppInitStatus { MATCHED, AD_CONFIG_MISSING, EXPIRED }

data class AdIdProvider(val deviceId: String)

data class PlacementEntry(val active: Boolean, val slotId: String, val intervalSeconds: Long)

data class ObservabilityConfig(val enabled: Boolean = false)

/**
 * The reading reward of init/index `ads` (its `timezone` and `reading_reward`): on or off, until when, how many
 * rewards a business day counts, the delay before one and the cooldown after it, and its rules text.
 */
data class RewardConfig(
    val businessTimezoneId: String,
    val enabled: Boolean = false,
    val endEpoch: Long = 0L,
    val dailyTarget: Long = 0L,
    val delaySeconds: Long = 0L,
    val cooldownSeconds: Long = 0L,
    val rules: String = "",
) {
    fun isUsable(): Boolean = isValidTimezone(businessTimezoneId) && dailyTarget > 0L && delaySeconds >= 0L && cooldownSeconds >= 0L

    /** On, and usable as given. */
    fun isEnabled(): Boolean = enabled && isUsable()

    /** Until when the reading reward runs. */
    val expiresAtSeconds: Long get() = endEpoch
}

/** How one splash trigger may show: the slot it loads, whether it is on at all, and how often a business day. */
data class LimitState(val enabled: Boolean, val slotId: String, val limit: Int = Int.MAX_VALUE) {
    companion object {
        val DEFAULT = LimitState(enabled = true, slotId = "")
        val DISABLED = LimitState(enabled = false, slotId = "")
    }
}

enum class Period { ColdStart, BackgroundResume }

object SplashPlacement {
    const val SplashColdStart = "splash_cold_start"
    const val SplashResume = "splash_resume"
}

fun placementConfigOf(entry: PlacementEntry?): LimitState =
    if (entry == null || !entry.active || entry.slotId.isBlank()) LimitState.DISABLED else LimitState(true, entry.slotId)

fun isValidTimezone(id: String): Boolean = runCatching { java.time.ZoneId.of(id) }.isSuccess

class JsonParser(private val json: Json = Json) {
    fun parse(text: String): JsonElement = json.parseToJsonElement(text)
}

/** A parser on a Json configured by [builder] (e.g. `ignoreUnknownKeys = true`). */
fun createJsonParser(builder: JsonBuilder.() -> Unit): JsonParser = JsonParser(Json(builderAction = builder))

fun JsonElement.asObject(): JsonObject = jsonObject

/** The text of a primitive value (`1` and `"1"` alike), null for null, objects and arrays. */
fun JsonElement.asPrimitive(): String? = (this as? JsonPrimitive)?.contentOrNull

class SequenceCounter {
    private val counter = AtomicLong(0L)
    fun next(): Long = counter.incrementAndGet()
}

/** A stored string as a flow of the value [transform] makes of it; [id] names the stored value. */
class ConfigStoreHolder(val id: Int, private val source: Flow<String>, private val transform: (String) -> Any?) : Flow<Any?> {
    /** The cached start-up config, rebuilt from each stored snapshot. */
    constructor(snapshots: Flow<String>, loader: AppConfigLoader) : this(0, snapshots, { loader.parseCached(0L, it) })

    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect { collector.emit(transform(it)) }
    }
}

object ConfigFactory {
    fun create(
        data: JsonObject,
        snapshot: String,
        fetchedAt: Long,
        sequence: SequenceCounter,
        adIdentity: AdIdProvider?,
        nowEpochSeconds: Long,
    ): AppConfig {
        val version = data["version"] as? JsonObject ?: JsonObject(emptyMap())
        return AppConfig(
            versionCode = version.long("code"),
            versionName = version.text("name"),
            forceUpdate = version.long("force") == 1L,
            updateUrl = version.text("url"),
            updateDescription = version.text("desc"),
            helpUrl = data.text("help_url"),
            feedbackUrl = data.text("feedback_url"),
            adConfig = adConfig(data["ads"] as? JsonObject, adIdentity, nowEpochSeconds),
            snapshot = snapshot,
            fetchedAt = fetchedAt,
            sequence = sequence.next(),
        )
    }

    private fun adConfig(ads: JsonObject?, adIdentity: AdIdProvider?, nowEpochSeconds: Long): AppInitAdConfig {
        val expiresAt = ads?.long("expires_at") ?: 0L
        val placements = (ads?.get("placements") as? JsonObject).orEmpty().mapNotNull { (name, value) ->
            (value as? JsonObject)?.let {
                name to PlacementEntry(it.long("active") == 1L, it.text("slot_id"), it.long("interval_seconds"))
            }
        }.toMap()
        return AppInitAdConfig(
            status = when {
                ads == null -> AppInitStatus.AD_CONFIG_MISSING
                expiresAt in 1 until nowEpochSeconds -> AppInitStatus.EXPIRED
                else -> AppInitStatus.MATCHED
            },
            enabled = ads?.long("enabled") == 1L,
            emergencyOff = ads?.long("emergency_off") == 1L,
            appId = ads?.text("app_id").orEmpty(),
            configVersion = ads?.long("config_version") ?: 0L,
            expiresAtEpochSeconds = expiresAt,
            target = adIdentity,
            placements = placements,
            observability = ObservabilityConfig(),
            readingReward = ads?.text("timezone")?.takeIf { it.isNotBlank() }?.let { zone ->
                val reward = ads["reading_reward"] as? JsonObject
                RewardConfig(
                    zone, reward?.long("enabled") == 1L, reward?.long("end_at") ?: 0L, reward?.long("daily_target") ?: 0L,
                    reward?.long("delay_seconds") ?: 0L, reward?.long("cooldown_seconds") ?: 0L, reward?.text("rules").orEmpty(),
                )
            },
        )
    }

    private fun JsonObject.long(key: String): Long =
        (this[key] as? JsonPrimitive)?.let { it.longOrNull ?: it.contentOrNull?.toLongOrNull() } ?: 0L

    private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()
}
