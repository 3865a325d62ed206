/*
 * Exposes the value property of SortOrder as a plain function.
 */
package app.core

object ApiValueProperty {
    val instance: (SortOrder) -> String = SortOrder::value
}
