/*
 * Pairs a denial reason text with an optional DeniedState.
 */
package app.core

data class Denied(
        val reason: String,
        val state: DeniedState?
) : DenyReason
