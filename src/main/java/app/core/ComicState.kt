package app.core

/** A comic's serial state as the API's "state" field gives it ("1" ongoing, "2" completed). */
enum class ComicState(val value: String, val label: String) {
    Unknown("", ""),
    Ongoing("1", "连载"),
    Completed("2", "完结");

    companion object {
        fun fromValue(value: String): ComicState = entries.firstOrNull { it.value == value.trim() } ?: Unknown
    }
}
