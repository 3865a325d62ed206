/*
 * Select result that wraps an image and prints as Success(image=...).
 */
package app.core

data class ImageSuccess(val image: Image) : SelectResult {
    override fun toString(): String = "Success(image=$image)"
}
