/*
 * Wraps a CommunityAdminSessionRecord as an AdRequestListener that prints as Available.
 */
package app.core

data class AvailableState(val record: CommunityAdminSessionRecord) :
    AdRequestListener {
    override fun toString(): String = "Available(record=$record)"
}
