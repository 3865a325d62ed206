// Stand-in for the app's backend API: start-up routes (init/*).
package app.stubs.backend

import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val CHALLENGE_TTL_MS = 120_000L
private const val TOKEN_TTL_MS = 3_600_000L

internal fun BackendServer.installInitRoutes() {
    router.add("init/index") {
        val config = initConfig
        val maintenance = (config["maintenance"] as? JsonPrimitive)?.takeIf { it.isString }?.content
        if (!maintenance.isNullOrEmpty()) Reply.fail(maintenance) else Reply.ok(config)
    }

    router.add("init/access_challenge") { req ->
        val now = nowMillis()
        val key = registeredDeviceKey(req) ?: return@add Reply.fail("SECURITY_V3_DEVICE_PROOF_PUBLIC_KEY_MISSING")
        val id = UUID.randomUUID().toString()
        val challenge = randomHex(32)
        synchronized(state) {
            state.challenges.entries.filter { it.value.second < now }.forEach { state.challengeKeys.remove(it.key) }
            state.challenges.values.removeIf { it.second < now }
            state.challenges[id] = challenge to now + CHALLENGE_TTL_MS
            state.challengeKeys[id] = key
        }
        Reply.ok(buildJsonObject {
            put("challenge_id", id)
            put("challenge", challenge)
            put("expires_at", (now + CHALLENGE_TTL_MS) / 1000)
        })
    }

    router.add("init/access_token") { req ->
        val now = nowMillis()
        val id = req.param("challenge").orEmpty()
        val (entry, key) = synchronized(state) { state.challenges.remove(id) to state.challengeKeys.remove(id) }
        if (entry == null || key == null || entry.second < now) return@add Reply.fail("挑战已失效")
        deviceProofError(req, id, key, now / 1000)?.let { return@add Reply.fail(it) }
        val token = randomHex(64)
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(state.hmacKey, "HmacSHA256")) }
        val signature = mac.doFinal((id + token).toByteArray(Charsets.UTF_8)).toHex()
        Reply.ok(buildJsonObject {
            put("session_id", UUID.randomUUID().toString())
            put("access_token", token)
            put("issued_at", now)
            put("expires_at", now + TOKEN_TTL_MS)
            put("response_binding", buildJsonObject {
                put("challenge_id", id)
                put("account_fingerprint", req.param("device_id")?.takeIf { it.isNotEmpty() } ?: "anonymous")
                put("signature_hex", signature)
            })
        })
    }
}
