package app.core

/** Small text helpers the screens call. */
object ComposeNodeHelper {
    /** True when the whole of [input] matches [pattern]. */
    /** A price after its currency symbol, e.g. "¥168.00". */
    fun priceLabel(symbol: String, price: String): String = symbol + price

    fun matchesRegex(pattern: String, input: String): Boolean = Regex(pattern).matches(input)

    /** The two texts one after the other. */
    fun joinText(first: String, second: String): String = first + second

    /** [joinText] under the report button's name. */
    fun concat(first: String, second: String): String = joinText(first, second)

    /** The three texts one after the other, e.g. "NavigateComic(id=" + "42" + ")". */
    fun concat(first: String, second: String, third: String): String = first + second + third

    /**
     * The changed flags of an image slot lambda of SubcomposeAsyncImage, once its receiver and
     * state are known to be non-null (the names are the parameters' names in the message).
     */
    @JvmStatic
    fun changedFlags(changed: Int, scope: Any?, scopeName: String, state: Any?, stateName: String): Int {
        checkNotNull(scope) { "$scopeName must not be null" }
        checkNotNull(state) { "$stateName must not be null" }
        return changed
    }

    /** [changedFlags] of an error slot. */
    @JvmStatic
    fun errorChangedFlags(changed: Int, scope: Any?, scopeName: String, state: Any?, stateName: String): Int =
        changedFlags(changed, scope, scopeName, state, stateName)

    /** [changedFlags] of a loading slot. */
    @JvmStatic
    fun stateChangedFlags(changed: Int, scope: Any?, scopeName: String, state: Any?, stateName: String): Int =
        changedFlags(changed, scope, scopeName, state, stateName)
}
