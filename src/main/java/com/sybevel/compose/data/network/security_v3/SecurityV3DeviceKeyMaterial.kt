/*
 * Pairs a device key identifier with its public key.
 */
package com.sybevel.compose.data.network.security_v3

import java.security.PublicKey

data class SecurityV3DeviceKeyMaterial(
    val deviceKeyId: String,
    val publicKey: PublicKey
)
