package app.core

/** The request an image result answers (coil's image request). */
typealias CoverModel = coil.request.ImageRequest

/** How a cover is fitted into its slot (Compose's content scale). */
typealias ContentScale2 = androidx.compose.ui.layout.ContentScale

/** A fetcher's result that is already decoded, as [RequestState] is. */
abstract class BaseResult

/** An image load's result; it names the request it answers. */
abstract class CoverBase {
    abstract fun model(): CoverModel
}
