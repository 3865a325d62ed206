/*
 * Bundles one cover's drawable, model, scale, optional tint and title, and selected and enabled
 * flags, with equality and hashing over all seven fields so equal covers hash alike; model()
 * returns the model field for CoverBase.
 */
package app.core

import android.graphics.drawable.Drawable

class BookCover(
    val drawable: Drawable,
    val model: CoverModel,
    val scale: ScaleMode,
    val tint: ContentScale2?,
    val title: String?,
    val selected: Boolean,
    val enabled: Boolean,
) : CoverBase() {
    override fun model(): CoverModel = model

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is BookCover &&
            drawable == other.drawable &&
            model == other.model &&
            scale == other.scale &&
            tint == other.tint &&
            title == other.title &&
            selected == other.selected &&
            enabled == other.enabled
    }

    /**
     * Folds each field in equals' order as result = 31 * result + hash, and a null tint or title
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + (tint?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + selected.hashCode()
        result = 31 * result + enabled.hashCode()
        return result
    }
}
