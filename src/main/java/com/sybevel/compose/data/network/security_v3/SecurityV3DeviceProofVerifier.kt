/*
 * Checks a proof against the same canonical input bytes and an EC public key, returning false
 * instead of throwing on any mismatch or error.
 */
package com.sybevel.compose.data.network.security_v3

import java.security.PublicKey
import java.security.Signature
import java.util.Base64

object SecurityV3DeviceProofVerifier {
    fun verify(
        input: SecurityV3DeviceProofInput,
        proof: SecurityV3DeviceProof,
        publicKey: PublicKey,
    ): Boolean {
        // These checks run before any crypto: the algorithm label, a matching device key id and
        // the EC key type.
        if (
            proof.algorithm != SecurityV3DeviceProofSigner.ALGORITHM ||
            proof.deviceKeyId != input.deviceKeyId ||
            !publicKey.algorithm.equals("EC", ignoreCase = true)
        ) {
            return false
        }
        // Any exception here, such as bad base64, an unusable key or the blank check below,
        // becomes false.
        return runCatching {
            val verifier = Signature.getInstance("SHA256withECDSA")
            verifier.initVerify(publicKey)
            verifier.update(SecurityV3DeviceProofCanonicalizer.canonical(input))
            val signatureBase64Url = proof.signatureBase64Url
            require(signatureBase64Url.isNotBlank()) { "Security v3 base64 value cannot be blank." }
            verifier.verify(Base64.getUrlDecoder().decode(signatureBase64Url))
        }.getOrDefault(false)
    }
}
