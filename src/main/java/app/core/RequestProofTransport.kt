/*
 * Header and form-parameter maps for carrying request proof, both empty by default.
 */
package app.core

data class SecurityV3RequestProofTransport(
    val headers: Map<String, String> = emptyMap(),
    val formParameters: Map<String, String> = emptyMap()
)
