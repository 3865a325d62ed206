package app.core

/**
 * 导航上报数据：携带导航目标标识。
 *
 * @param targetId 导航目标 ID
 */
data class NavigateReport3(
    val targetId: String,
) : NavigationReport {
    // sid is always 2
    override fun hashCode(): Int = 2.hashCode() * 31 + targetId.hashCode()

    /**
     * Prints NavigateReport, not NavigateReport3, with the fixed sid 2.
     */
    override fun toString(): String = "NavigateReport(sid=2, targetId=$targetId)"
}
