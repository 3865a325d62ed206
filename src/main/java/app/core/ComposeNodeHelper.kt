package app.core

/** Small text helpers the screens call. */
object ComposeNodeHelper {
    /** True when the whole of [input] matches [pattern]. */
    fun matchesRegex(pattern: String, input: String): Boolean = Regex(pattern).matches(input)
}
