/*
 * A read-only parameter set that can be iterated as name-value pairs.
 */
package app.core

/**
 * 参数集合，底层为 Map。
 *
 * 键为参数名，值类型见 [ParamValue]。
 */
data class Parameters(
    val entries: Map<String, ParamValue>
) : Iterable<Pair<String, ParamValue>> {

    /**
     * Copies the map into a new list of pairs on each call.
     */
    override fun iterator(): Iterator<Pair<String, ParamValue>> =
        entries.map { it.key to it.value }.iterator()

    companion object {
        val EMPTY: Parameters = Parameters(emptyMap())
    }
}
