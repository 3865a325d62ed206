package app.core

data class CardSize(val width: ComicStateParser, val height: ComicStateParser) {
    override fun toString(): String = "Size(width=$width, height=$height)"

    companion object {
        @JvmField
        val ZERO = CardSize(DefaultComicStateParser, DefaultComicStateParser)
    }
}
