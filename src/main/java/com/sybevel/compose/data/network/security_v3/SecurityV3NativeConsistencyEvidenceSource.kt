/*
 * Compares two pairs of provider values: an expected JNI binding against the actual one, and an
 * in-memory digest against the on-disk one. Each mismatch adds one signal, so read returns zero,
 * one or two signals.
 */
package com.sybevel.compose.data.network.security_v3

import app.core.ApkEntryHasher

/**
 * 一致性证据源：把“当前 JNI 绑定值”和“预期绑定值”做显式比较。
 */
internal class SecurityV3NativeConsistencyEvidenceSource(
    private val expectedJniBindingProvider: () -> String,
    private val actualJniBindingProvider: () -> String,
    private val memoryDigestProvider: () -> String,
    private val diskDigestProvider: () -> String,
) : SecurityV3HookEvidenceSource {
    /**
     * Key under which the collector records this source's signals or its failure.
     */
    override val sourceId: String = "native_consistency"

    override fun read(): Set<SecurityV3HookSignal> {
        // The field name becomes the error code, e.g. memory_digest gives
        // SECURITY_V3_MEMORY_DIGEST_INVALID.
        fun normalized(value: String, field: String): String =
            ApkEntryHasher.normalizeValue(value)
                ?: throw IllegalArgumentException(
                    "SECURITY_V3_${field.uppercase()}_INVALID",
                )

        // Providers are called in this order, and the first value that fails normalization throws
        // before the later providers run, so the collector marks the whole source failed instead
        // of reporting any signal.
        val expected = normalized(expectedJniBindingProvider(), "expected_jni_binding")
        val actual = normalized(actualJniBindingProvider(), "actual_jni_binding")
        val memoryDigest = normalized(memoryDigestProvider(), "memory_digest")
        val diskDigest = normalized(diskDigestProvider(), "disk_digest")
        return buildSet {
            if (!expected.equals(other = actual)) {
                add(element = SecurityV3HookSignal.JNI_ADDRESS_DRIFT)
            }
            if (!memoryDigest.equals(other = diskDigest)) {
                add(element = SecurityV3HookSignal.MEMORY_DISK_MISMATCH)
            }
        }
    }
}
