package app.core

import android.os.Build
import android.util.Log
import java.security.KeyFactory
import java.security.Signature
import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The trusted security config the server signs; parsed by [TrustedConfigParser]. */
typealias SecurityTrustedConfig = SecurityV3TrustedObservationConfig

/** How the trusted config asks the app to act; [value] is the config's "mode" text. */
enum class ConfigMode(val value: String) { OFF("off"), OBSERVE("observe"), ENFORCE("enforce") }

/** The kinds of APK entries the trusted config lists with their digests. */
enum class ApkComponentType { MANIFEST, DEX, NATIVE_LIBRARY, RESOURCES, ASSET }

data class ComponentEntry(val kind: ApkComponentType, val sha256: String)

val JsonElement.primitive: JsonPrimitive get() = jsonPrimitive
val JsonElement.array: JsonArray get() = jsonArray
val JsonElement.obj: JsonObject get() = jsonObject
val JsonObject.content: Map<String, JsonElement> get() = this

/**
 * The text the config's digest and signature cover: every field but payload_sha256 and signature,
 * keys sorted, certificates and components sorted, compact JSON.
 */
fun FutureUtils.canonical(config: SecurityTrustedConfig): String = buildJsonObject {
    put("approved_certificates", JsonArray(config.approvedCertificateSha256.sorted().map { kotlinx.serialization.json.JsonPrimitive(it) }))
    put("build_id", config.expectedBuildId)
    put("channel", config.expectedChannel)
    put("components", buildJsonObject {
        config.expectedComponents.entries.sortedBy { it.key }.forEach { (name, entry) ->
            entry as ComponentEntry
            put(name, buildJsonObject { put("kind", entry.kind.name); put("sha256", entry.sha256) })
        }
    })
    put("config_id", config.configId)
    put("expires_at", config.expiresAtSeconds)
    put("issued_at", config.issuedAtSeconds)
    put("key_id", config.expectedKeyId)
    put("mode", config.mode.value)
    put("package_name", config.expectedPackageName)
    put("protocol_version", config.expectedProtocolVersion)
    put("schema_version", config.schemaVersion)
    put("version_code", config.expectedVersionCode)
}.toString()

/** Base64url text, padded or not. */
fun decodeBase64Url(value: String): ByteArray = Base64.getUrlDecoder().decode(value.trimEnd('='))

/** A callback told of one operation's result. */
interface ResultCallback {
    fun onFailure(error: Throwable?)

    fun onSuccess(value: Any?)
}

/** Looks up the Ed25519 key factory, which the platform offers from [minSdk] on. */
class KeyFactoryProvider(val minSdk: Int) {
    val keyFactory: KeyFactory? = if (Build.VERSION.SDK_INT >= minSdk) runCatching { KeyFactory.getInstance("Ed25519") }.getOrNull() else null
}

/** Looks up the Ed25519 signature engine from [minSdk] on. */
class SignatureProvider(val minSdk: Int) {
    val signature: Signature? = if (Build.VERSION.SDK_INT >= minSdk) runCatching { Signature.getInstance("Ed25519") }.getOrNull() else null
}

/** Process-wide services reached from classes without a container. */
class AppContext private constructor() {
    val logger = FailureLogger()

    /** The clock the ad service's timings read. */
    @JvmField val runtime = SystemClock2

    companion object {
        @JvmField
        val instance = AppContext()
    }
}

class FailureLogger {
    fun reportFailure(tag: String, error: Throwable?) {
        Log.w("SecurityFailure", tag, error)
    }
}
