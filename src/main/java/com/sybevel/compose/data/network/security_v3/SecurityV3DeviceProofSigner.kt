/*
 * Signs the canonical bytes of a proof input with an EC private key via SHA256withECDSA and
 * returns a proof that carries the input's device key id.
 */
package com.sybevel.compose.data.network.security_v3

import java.security.PrivateKey
import java.security.Signature
import java.util.Base64

object SecurityV3DeviceProofSigner {
    const val ALGORITHM = "ECDSA-P256-SHA256"

    fun sign(input: SecurityV3DeviceProofInput, privateKey: PrivateKey): SecurityV3DeviceProof {
        // Keys that are not EC fail fast with an IllegalArgumentException carrying this code.
        require(privateKey.algorithm.equals("EC", ignoreCase = true)) {
            "SECURITY_V3_DEVICE_PROOF_PRIVATE_KEY_INVALID"
        }
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(privateKey)
        signature.update(SecurityV3DeviceProofCanonicalizer.canonical(input))
        return SecurityV3DeviceProof(
            algorithm = ALGORITHM,
            deviceKeyId = input.deviceKeyId,
            signatureBase64Url = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(signature.sign()),
        )
    }
}
