/*
 * Holds the seven optional parts of a screen: title, content, filter mode, a Coil Precision used
 * as layout mode, and header, footer and empty actions. Equality compares title and filter mode by
 * value and the other five by reference, while hashCode mixes every field.
 */
package app.core

import coil.size.Precision

class ScreenState(
    val title: ScreenTitle?,
    val content: ScreenContent?,
    val filterMode: FilterMode?,
    val layoutMode: Precision?,
    val headerAction: ScreenAction?,
    val footerAction: ScreenAction?,
    val emptyAction: ScreenAction?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenState) return false
        // With === on five fields, two states that hold equal but distinct content or action
        // objects are unequal; hashCode stays consistent because identical objects share a hash.
        return title == other.title &&
            content === other.content &&
            filterMode == other.filterMode &&
            layoutMode === other.layoutMode &&
            headerAction === other.headerAction &&
            footerAction === other.footerAction &&
            emptyAction === other.emptyAction
    }

    // The larger multipliers leave room for slots that are always null.
    override fun hashCode(): Int {
        var result = (title?.hashCode() ?: 0) * 31
        result = (result + (content?.hashCode() ?: 0)) * 28629151
        result = (result + (filterMode?.hashCode() ?: 0)) * 31
        result = (result + (layoutMode?.hashCode() ?: 0)) * 923521
        result = (result + (headerAction?.hashCode() ?: 0)) * 31
        result = (result + (footerAction?.hashCode() ?: 0)) * 31
        return result + (emptyAction?.hashCode() ?: 0)
    }
}
