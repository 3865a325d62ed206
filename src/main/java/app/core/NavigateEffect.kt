package app.core

data class NavigateComicDetail(val comicId: String) : UiEvent {

    /**
     * Gives the same text a data class would generate for its single property.
     */
    override fun toString(): String = "NavigateComicDetail(comicId=$comicId)"
}
