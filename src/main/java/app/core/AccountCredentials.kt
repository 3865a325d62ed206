/*
 * Holds an account token with three Long timestamps marking when it was issued, should be
 * refreshed, and expires.
 */
package app.core

class AccountCredentials(
    issuedAt: Long,
    refreshAt: Long,
    expiresAt: Long,
    accountToken: String
) {
    val issuedAt: Long
    val refreshAt: Long

    val expiresAt: Long
    val accountToken: String

    init {

        this.issuedAt = issuedAt
        this.refreshAt = refreshAt
        this.expiresAt = expiresAt
        this.accountToken = accountToken
    }
}
