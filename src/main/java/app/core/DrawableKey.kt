/*
 * A result value holding a drawable, a sampled flag and its data source, compared over all three
 * fields.
 */
package app.core

import android.graphics.drawable.Drawable

class RequestState(
    val drawable: Drawable,
    val isSampled: Boolean,
    val source: DataSource
) : BaseResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Source is compared by identity, so equal results share one source object and its
        // hashCode.
        return other is RequestState &&
            drawable == other.drawable &&
            isSampled == other.isSampled &&
            source === other.source
    }

    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + isSampled.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    companion object : RequestStateRules()
}
