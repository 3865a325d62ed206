/*
 * Carries a failure reason as an AuthResult; two instances are equal, and hash alike, exactly when
 * their reason strings match.
 */
package app.core

class InvalidData(val reason: String) : AuthResult {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InvalidData) return false
        if (reason != other.reason) return false

        return true
    }

    override fun hashCode(): Int {
        return reason.hashCode()
    }

    override fun toString(): String {
        return "InvalidData(reason=$reason)"
    }
}
