package app.core

/** Decides whether an image of a given [CardSize] is accepted; [result] is the filter's fixed answer, if it has one. */
interface CardSizeFilter {
    fun accept(size: CardSize): Boolean

    val result: Boolean
}
