package app.core

/** The click of a list row: hands the row's [item] to the list's [content] callback ([kind] names the list). */
class RowAction(private val content: (Any) -> Unit, private val item: Any, private val kind: Int) : () -> Unit {
    override fun invoke() = content(item)
}

/** The same for lists that name their kind first. */
class ClickHandler(private val kind: Int, private val content: (Any) -> Unit, private val item: Any) : () -> Unit {
    override fun invoke() = content(item)
}
