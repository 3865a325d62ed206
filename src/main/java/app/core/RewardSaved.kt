/*
 * Wraps an EligibilityDetail for eligibility results; equality and hashing depend only on that
 * detail.
 */
package app.core

class RewardSaved(val state: EligibilityDetail) : EligibilityState {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RewardSaved) return false
        return state == other.state
    }

    override fun hashCode(): Int = state.hashCode()

    override fun toString(): String = "Ready(state=$state)"
}
