package app.core

data class NavigateReport2(val targetId: String) : NavigationRoute {

    // The fixed screen id 2 takes part in the hash and in the text form.
    override fun hashCode(): Int = targetId.hashCode() + 2.hashCode() * 31

    override fun toString(): String = "NavigateReport(sid=2, targetId=$targetId)"
}
