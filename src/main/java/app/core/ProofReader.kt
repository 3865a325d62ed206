/*
 * Builds ProofMaterial from ProofInput. It takes the trimmed provider token and the key, rejects
 * either one when blank, and adds a deferred supplier over the shared cached state.
 */
package app.core

import java.util.concurrent.atomic.AtomicReference

class ProofReader(
    private val input: ProofInput,
    private val authClient: AuthClient,
    private val cachedState: AtomicReference<*>
) : MaterialProvider {
    override fun read(): ProofMaterial {
        // The token is trimmed before the blank check, so a token made only of whitespace is
        // rejected.
        val token = input.provider().trim()
        if (token.isBlank()) throw IllegalArgumentException("SECURITY_V3_PROOF_INTEGRITY_INVALID")
        val clientSecret = input.key
        if (clientSecret.isBlank()) throw IllegalArgumentException("SECURITY_V3_PROOF_KEY_INVALID")
        val key = DeferredValueSupplier(cachedState, 21)
        // The secret is passed on as UTF-8 bytes, not as a string.
        return ProofMaterial(
            encodedKey = key,
            accessToken = token,
            clientSecret = clientSecret.toByteArray(Charsets.UTF_8),
            authClient = authClient
        )
    }
}
