/*
 * Kinds of tampering a source can report; the collector merges them into sets, so each kind
 * appears at most once.
 */
package com.sybevel.compose.data.network.security_v3

internal enum class SecurityV3HookSignal {
    DEBUGGER_ATTACHED,
    SUSPICIOUS_RUNTIME,
    SUSPICIOUS_LIBRARY,
    RWX_MEMORY,
    INLINE_HOOK,
    JNI_ADDRESS_DRIFT,
    MEMORY_DISK_MISMATCH,
    ROOT_DETECTED,
    EMULATOR_DETECTED,
}
