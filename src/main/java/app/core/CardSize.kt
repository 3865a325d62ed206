/*
 * Holds a Coil width and height; ZERO leaves both as Dimension.Undefined, and toString labels the
 * pair Size.
 */
package app.core

import coil.size.Dimension

data class CardSize(val width: Dimension, val height: Dimension) {
    override fun toString(): String = "Size(width=$width, height=$height)"

    companion object {
        @JvmField
        val ZERO = CardSize(Dimension.Undefined, Dimension.Undefined)
    }
}
