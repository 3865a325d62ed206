/*
 * Turns a list and a key function into a position-to-key lookup.
 */
package app.core

private class ListItemInvoker(
    private val items: List<Any?>,
    private val keyOf: (Any?) -> Any?,
) : (Int) -> Any? {
    /**
     * Indexes the list directly, so an out-of-range position throws.
     */
    override fun invoke(position: Int): Any? = keyOf(items[position])
}
