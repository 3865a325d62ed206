/*
 * Pairs a bitmap drawable with a loaded flag and compares by value, so two instances are equal
 * when both drawables are equal and both flags match.
 */
package app.core

import android.graphics.drawable.BitmapDrawable

class CoverImage(
    val drawable: BitmapDrawable,
    val loaded: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoverImage) return false
        return drawable == other.drawable && loaded == other.loaded
    }

    override fun hashCode(): Int = drawable.hashCode() * 31 + loaded.hashCode()
}
