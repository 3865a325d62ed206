/*
 * Builds a SHA-256 hex digest over the app's identity facts. It rejects disallowed identities and
 * invalid certificates, then hashes newline-joined key=value lines.
 */
package app.core

import java.security.MessageDigest

class IdentityDigestCalculator(
    val factsProvider: () -> FormalFacts
) {
    @Volatile
    var cachedDigest: String? = null

    fun computeDigest(): String {
        val f = factsProvider()
        require(f.identityCheck.allowed) { "SECURITY_V3_IDENTITY_REJECTED" }
        val certDigest = CertificateDigestValidator.digestOf(f.certificate)
            ?: throw IllegalArgumentException("SECURITY_V3_CERTIFICATE_INVALID")
        // Sorting by name keeps the digest independent of the order in which factsProvider lists
        // components.
        val profileDigest = f.components
            .sortedWith(compareBy { it.name })
            .joinToString("|") { it.name }
        val payload = listOf(
            "package=${f.packageName}",
            "build=${f.build}",
            "key=${f.key}",
            "protocol=${f.protocol}",
            "version_code=${f.versionCode}",
            "channel=${f.channel}",
            "certificate=$certDigest",
            "components=$profileDigest"
        ).joinToString("\n")
        // Each byte is masked to 0..255 and written as two lowercase hex digits, giving 64
        // characters.
        return MessageDigest.getInstance("SHA-256")
            .digest(payload.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xFF) }
    }

}
