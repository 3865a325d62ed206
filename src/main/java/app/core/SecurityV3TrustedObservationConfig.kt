package app.core

/**
 * v3 可信观察配置。
 */
data class SecurityV3TrustedObservationConfig(
    val schemaVersion: Int,
    val configId: String,
    val issuedAtSeconds: Long,
    val expiresAtSeconds: Long,
    val expectedPackageName: String,
    val expectedBuildId: String,
    val expectedKeyId: String,
    val expectedProtocolVersion: Int,
    val expectedVersionCode: Int,
    val expectedChannel: String,
    val mode: ConfigMode,
    val approvedCertificateSha256: Set<String>,
    val expectedComponents: Map<String, *>,
)
