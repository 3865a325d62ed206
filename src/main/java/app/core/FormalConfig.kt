/*
 * Expected identity values: package, build and key ids, versions, channel and approved certificate
 * SHA-256 set.
 */
package app.core

data class SecurityV3FormalIdentityConfig(
    val expectedPackageName: String,
    val expectedBuildId: String,
    val expectedKeyId: String,
    val expectedProtocolVersion: Int,
    val expectedVersionCode: Int,
    val expectedChannel: String,
    val approvedCertificateSha256: Set<String>
)
