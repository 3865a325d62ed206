/*
 * Turns a JSON string into a SecurityTrustedConfig and accepts it only if every check passes: no
 * unknown top-level keys, well-formed fields, the current time inside the issue and expiry window,
 * and a SHA-256 of the canonical form matching payload_sha256. A valid signature over that same
 * canonical text is also required. parseConfig does the field checks. parse adds the time, digest
 * and signature checks and wraps the first failure in a Result.
 */
package app.core

import java.security.MessageDigest
import kotlin.Result
import kotlin.text.Charsets
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

class TrustedConfigParser(@JvmField val nowSeconds: EpochClock, @JvmField val signatureVerifier: Ed25519Verifier) {

    companion object {

        /**
         * An allowlist: any other top-level key rejects the whole document. payload_sha256 and
         * signature are allowed here but are not stored in the config.
         */
        @JvmField
        val topLevelKeys = setOf(
            "schema_version",
            "config_id",
            "issued_at",
            "expires_at",
            "package_name",
            "build_id",
            "key_id",
            "protocol_version",
            "version_code",
            "channel",
            "mode",
            "approved_certificates",
            "components",
            "payload_sha256",
            "signature"
        )

        @JvmField
        val componentKeys = setOf("kind", "sha256")

        @JvmStatic
        fun JsonObject.string(key: String): String = this[key]?.primitive?.content?.takeIf { !it.isBlank() } ?: throw IllegalArgumentException("TRUSTED_CONFIG_FIELD_MISSING_$key")

        @JvmStatic
        fun JsonObject.int(key: String): Int = this[key]?.primitive?.intOrNull ?: throw IllegalArgumentException("TRUSTED_CONFIG_FIELD_INVALID_$key")

        @JvmStatic
        fun JsonObject.long(key: String): Long = this[key]?.primitive?.longOrNull ?: throw IllegalArgumentException("TRUSTED_CONFIG_FIELD_INVALID_$key")

        @JvmStatic
        fun parseConfig(root: JsonObject): SecurityTrustedConfig {

            // One entry that fails normalization rejects the whole list. Duplicates that normalize
            // alike collapse in toSet, and an empty result is rejected.
            val certificates = (root["approved_certificates"] ?: throw IllegalArgumentException("TRUSTED_CONFIG_CERTIFICATE_LIST_INVALID")).array.map { value -> CertificateDigestValidator.normalize(value.primitive.content) ?: throw IllegalArgumentException("TRUSTED_CONFIG_CERTIFICATE_LIST_INVALID") }.toSet().takeIf(Set<String>::isNotEmpty) ?: throw IllegalArgumentException("TRUSTED_CONFIG_CERTIFICATE_LIST_INVALID")
            // Blank names, keys other than kind and sha256, an unknown ApkComponentType name or a
            // hash that fails normalization all throw. An empty object is rejected too.
            val components = (root["components"] ?: throw IllegalArgumentException("TRUSTED_CONFIG_COMPONENT_LIST_INVALID")).obj.content.entries.associate { (name, value) ->

                if (name.isBlank()) throw IllegalArgumentException("TRUSTED_CONFIG_COMPONENT_LIST_INVALID")
                val component = value.obj
                if (component.content.keys.any { key -> key !in componentKeys }) throw IllegalArgumentException("TRUSTED_CONFIG_COMPONENT_FIELD_INVALID")
                val kind = runCatching { ApkComponentType.valueOf(component.string("kind")) }.getOrElse { throw IllegalArgumentException("TRUSTED_CONFIG_COMPONENT_LIST_INVALID") }
                name to ComponentEntry(kind, ApkEntryHasher.normalize(component.string("sha256")) ?: throw IllegalArgumentException("TRUSTED_CONFIG_COMPONENT_LIST_INVALID"))
            }.takeIf(Map<String, ComponentEntry>::isNotEmpty) ?: throw IllegalArgumentException("TRUSTED_CONFIG_COMPONENT_LIST_INVALID")
            val issuedAt = root.long("issued_at")
            val expiresAt = root.long("expires_at")

            // For example, issued_at 100 with expires_at 100 fails, while expires_at 101 passes.
            if (expiresAt <= issuedAt) throw IllegalArgumentException("TRUSTED_CONFIG_TIME_INVALID")
            val schemaVersion = root.int("schema_version")
            val configId = root.string("config_id")
            val packageName = root.string("package_name")
            val buildId = root.string("build_id")
            val keyId = root.string("key_id")
            val protocolVersion = root.int("protocol_version")
            val versionCode = root.int("version_code")
            val channel = root.string("channel")
            val modeValue = root.string("mode")
            val mode = ConfigMode.entries.firstOrNull { mode -> mode.value == modeValue } ?: throw IllegalArgumentException("TRUSTED_CONFIG_MODE_INVALID")
            val config = SecurityTrustedConfig(schemaVersion, configId, issuedAt, expiresAt, packageName, buildId, keyId, protocolVersion, versionCode, channel, mode, certificates, components)

            // These run after every field has been read, so a missing or malformed field is
            // reported before SCHEMA_UNSUPPORTED or VERSION_INVALID.
            if (schemaVersion != 1) throw IllegalArgumentException("TRUSTED_CONFIG_SCHEMA_UNSUPPORTED")
            if (protocolVersion <= 0 || versionCode <= 0) throw IllegalArgumentException("TRUSTED_CONFIG_VERSION_INVALID")
            return config
        }
    }

    fun parse(rawJson: String): Result<SecurityTrustedConfig> {

        return try {

            val root = JsonParser().parse(rawJson).obj
            if (root.content.keys.any { key -> key !in topLevelKeys }) throw IllegalArgumentException("TRUSTED_CONFIG_UNKNOWN_FIELD")
            val config = parseConfig(root)
            val now = nowSeconds()

            // The window is half-open: now equal to issuedAt passes, and now equal to expiresAt
            // fails. A config that is not yet valid is also reported as EXPIRED.
            if (now < config.issuedAtSeconds || now >= config.expiresAtSeconds) throw IllegalArgumentException("TRUSTED_CONFIG_EXPIRED")
            val canonical = FutureUtils.canonical(config)
            val expectedDigest = root.string("payload_sha256")

            // The digest is rendered as lowercase hex with two digits per byte and compared
            // exactly, so an uppercase payload_sha256 does not match.
            if (MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) } != expectedDigest) {
                throw IllegalArgumentException("TRUSTED_CONFIG_PAYLOAD_DIGEST_MISMATCH")
            }

            // The signature covers the canonical text built from the parsed config, not the raw
            // JSON.
            if (!signatureVerifier.verify(canonical, root.string("signature"))) throw IllegalArgumentException("TRUSTED_CONFIG_SIGNATURE_INVALID")
            Result.success(config)
        } catch (exception: IllegalArgumentException) {
            // Validation failures keep their specific code.
            Result.failure(exception)
        } catch (exception: Exception) {
            // Any other exception is replaced by a generic JSON_INVALID, and the original
            // exception is not kept.
            Result.failure(IllegalArgumentException("TRUSTED_CONFIG_JSON_INVALID"))
        }
    }
}
