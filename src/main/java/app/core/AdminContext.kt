package app.core

/** The community object an inline admin action manages; [type] gives its kind ("post" or "comment") and id. */
data class AdminContext(val type: Target) {
    data class Target(val kind: String, val id: String)
}
