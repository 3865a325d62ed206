/*
 * Checks Ed25519 signatures against a fixed base64url public key, and doubles as a result callback
 * that logs failures tagged with that key.
 */
package app.core

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

class Ed25519Verifier : ResultCallback {

    // Also serves as the tag when reporting failures.
    @JvmField
    val publicKeyBase64Url: String

    constructor(publicKeyBase64Url: String, flag: Boolean) {
        this.publicKeyBase64Url = publicKeyBase64Url
    }

    constructor(publicKeyBase64Url: String) {
        KeyFactoryProvider(29)
        SignatureProvider(0)
        this.publicKeyBase64Url = publicKeyBase64Url
    }

    override fun onFailure(error: Throwable?) {
        AppContext.instance.logger.reportFailure(publicKeyBase64Url, error)
    }

    override fun onSuccess(value: Any?) {}

    /**
     * Returns true only when decoding, key parsing and verification all succeed; any exception,
     * including a malformed key or signature, yields false instead of propagating.
     */
    fun verify(canonicalPayload: String, signature: String): Boolean {
        return runCatching {
            val publicKey = decodeBase64Url(publicKeyBase64Url)
            val signatureBytes = decodeBase64Url(signature)
            require(signatureBytes.size == 64)

            // The decoded key must be X.509 SubjectPublicKeyInfo DER bytes, since this spec cannot
            // parse a bare 32-byte key.
            val java7PublicKey = KeyFactory
                .getInstance("Ed25519")
                .generatePublic(X509EncodedKeySpec(publicKey))
            Signature.getInstance("Ed25519").run {
                initVerify(java7PublicKey)
                update(canonicalPayload.toByteArray(Charsets.UTF_8))
                verify(signatureBytes)
            }
        }.getOrDefault(false)
    }
}
