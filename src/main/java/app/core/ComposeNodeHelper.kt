package app.core

/** Small text helpers the screens call. */
object ComposeNodeHelper {
    /** True when the whole of [input] matches [pattern]. */
    /** A price after its currency symbol, e.g. "¥168.00". */
    fun priceLabel(symbol: String, price: String): String = symbol + price

    fun matchesRegex(pattern: String, input: String): Boolean = Regex(pattern).matches(input)

    /** The two texts one after the other. */
    fun joinText(first: String, second: String): String = first + second

    /** The three texts one after the other, e.g. "NavigateComic(id=" + "42" + ")". */
    fun concat(first: String, second: String, third: String): String = first + second + third
}
