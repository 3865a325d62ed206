package app.core

/**
 * Pairs an APK component's kind and name with a SHA-256 string.
 */
data class SecurityV3ComponentEvidence(
    val kind: ApkComponentType,
    val name: String,
    val sha256: String
)
