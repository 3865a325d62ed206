/*
 * Keeps an EC signing key pair per alias in the Android Keystore and uses it to sign device
 * proofs. getOrCreate loads the keystore and generates the pair on first use. It then checks that
 * the certificate, public key and EC private key are all present and returns an id derived from
 * the encoded public key. sign runs getOrCreate again to compare the caller's device key id with
 * the current key, loads the private key and hands signing to SecurityV3DeviceProofSigner. The
 * class keeps no state, since every call loads a fresh KeyStore instance.
 */
package com.sybevel.compose.data.network.security_v3

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.compose.runtime.internal.StabilityInferred
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey

@StabilityInferred(parameters = 1)
class SecurityV3AndroidKeystoreDeviceKeyStore {

    fun getOrCreate(alias: String): SecurityV3DeviceKeyMaterial {
        alias.validateAlias()
        val keyStore = loadKeyStore()
        // A key is generated only when the alias is absent, so an existing entry keeps whatever
        // parameters it was created with.
        if (!keyStore.containsAlias(alias)) generateKeyPair(alias)
        val certificate = keyStore.getCertificate(alias)
            ?: throw IllegalStateException("SECURITY_V3_DEVICE_PROOF_PUBLIC_KEY_MISSING")
        val publicKey = certificate.publicKey ?: throw IllegalStateException("SECURITY_V3_DEVICE_PROOF_PUBLIC_KEY_MISSING")
        val privateKey = (keyStore.getKey(alias, null) as? PrivateKey)
            ?: throw IllegalStateException("SECURITY_V3_DEVICE_PROOF_PRIVATE_KEY_UNAVAILABLE")
        // An existing entry is never regenerated, so this check rejects an alias that holds a
        // non-EC key.
        if (!privateKey.algorithm.equals("EC", ignoreCase = true)) throw IllegalStateException("SECURITY_V3_DEVICE_PROOF_KEY_ALGORITHM_INVALID")
        return material(publicKey)
    }

    fun sign(alias: String, input: SecurityV3DeviceProofInput): SecurityV3DeviceProof {
        alias.validateAlias()
        if (input.deviceKeyId.isBlank()) throw IllegalArgumentException("SECURITY_V3_DEVICE_PROOF_DEVICE_KEY_MISSING")
        // If the alias had no key, getOrCreate creates one here, and its new id cannot equal the
        // id the caller already holds, so the call ends in a mismatch.
        if (getOrCreate(alias).deviceKeyId != input.deviceKeyId) throw IllegalArgumentException("SECURITY_V3_DEVICE_PROOF_DEVICE_KEY_MISMATCH")
        val privateKey = (loadKeyStore().getKey(alias, null) as? PrivateKey)
            ?: throw IllegalStateException("SECURITY_V3_DEVICE_PROOF_PRIVATE_KEY_UNAVAILABLE")
        return SecurityV3DeviceProofSigner.sign(input, privateKey)
    }

    /**
     * An AndroidKeyStore instance must be loaded before use and takes no input stream, hence
     * load(null).
     */
    private fun loadKeyStore(): KeyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }

    private fun generateKeyPair(alias: String) {
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEYSTORE)
        generator.initialize(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setKeySize(256)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build(),
        )
        generator.generateKeyPair()
    }

    private fun material(publicKey: PublicKey): SecurityV3DeviceKeyMaterial {
        val encoded = publicKey.encoded
        // The id is 64 lowercase hex characters, two per digest byte; a byte of -1 formats as "ff"
        // and 10 as "0a".
        val id = MessageDigest.getInstance("SHA-256").digest(encoded)
            .joinToString("") { "%02x".format(it) }
        return SecurityV3DeviceKeyMaterial(deviceKeyId = id, publicKey = publicKey)
    }

    private fun String.validateAlias() {
        // The alias must be 1 to 64 characters, each a letter, digit, dot, underscore or hyphen,
        // so an empty alias is rejected.
        if (!matches(Regex("^[A-Za-z0-9._-]{1,64}$"))) {
            throw IllegalArgumentException("SECURITY_V3_DEVICE_PROOF_ALIAS_INVALID")
        }
    }

    private companion object {
        const val ANDROID_KEYSTORE: String = "AndroidKeyStore"
    }
}
