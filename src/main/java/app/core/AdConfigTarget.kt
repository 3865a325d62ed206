/*
 * Immutable value holding an app id, certificate digests, environment, channel and optional
 * version-code bounds.
 */
package app.core

internal data class AdConfigTarget(
    val applicationId: String,
    val certificateSha1: String,
    val certificateSha256: String,
    val environment: String,
    val channel: String,
    val minimumVersionCode: Long?,
    val maximumVersionCode: Long?
)
