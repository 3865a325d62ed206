package app.core

/** One named component of the running build, listed in [FormalFacts.components]. */
data class FormalComponent(val name: String)

/**
 * What the running build states about itself, the counterpart of [SecurityV3FormalIdentityConfig]'s
 * expected values; [IdentityDigestCalculator] digests it.
 */
data class FormalFacts(
    val identityCheck: SecurityV3FormalIdentityDecision,
    val certificate: String?,
    val components: List<FormalComponent>,
    val packageName: String,
    val build: String,
    val key: String,
    val protocol: Int,
    val versionCode: Int,
    val channel: String,
)
