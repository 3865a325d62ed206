/*
 * Bundles every value a security V3 request proof is built from, from request details to session
 * and identity data.
 */
package app.core

import java.util.LinkedHashMap

/**
 * importantParameters is a LinkedHashMap, so its entries keep insertion order.
 */
data class SecurityV3RequestProofInput(
    val method: String = "POST",
    val path: String,
    val importantParameters: LinkedHashMap<String, String>,
    val requestBodySha256: String,
    val buildId: String,
    val keyId: String,
    val protocolVersion: Int,
    val certificateSha256: String,
    val integrityResult: String,
    val securitySessionId: String,
    val timestampSeconds: Long,
    val requestId: String,
    val accessToken: String,
    val identityDecision: SecurityV3FormalIdentityDecision,
)
