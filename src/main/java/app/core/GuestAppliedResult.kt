/*
 * Guest result holding the eligibility state and whether it was newly applied.
 */
package app.core

data class GuestAppliedResult(val state: EligibilityDetail, val newlyApplied: Boolean) : GuestResult {
    override fun toString(): String = "GuestApplied(state=$state, newlyApplied=$newlyApplied)"
}
