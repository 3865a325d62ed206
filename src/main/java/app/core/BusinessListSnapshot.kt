/*
 * Pairs a search request with a generation number, exposing the request's placement and the
 * generation as resultId.
 */
package app.core

data class BusinessListSnapshot(
    val id: SearchRequest,
    val generation: Long
) {
    val placement: AdPlacement get() = id.placement
    val resultId: Long get() = generation

    override fun toString(): String = "BusinessListResultSetSnapshot(id=$id, generation=$generation)"
}
