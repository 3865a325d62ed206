/*
 * Cache key for an admin report, built from the report's text.
 */
package app.core

data class ReportKey(val value: CommunityAdminReport) : CacheKey2 {
    override val key: String = "report:${value.text}"

    override fun toString(): String = "Report(value=$value)"
}
