package app.core

import coil.compose.AsyncImagePainter

// The image slot states of SubcomposeAsyncImage under the names the slot lambdas use.
typealias AsyncImageState = AsyncImagePainter.State.Loading
typealias ImageLoadState = AsyncImagePainter.State.Loading
typealias ImageErrorState = AsyncImagePainter.State.Error
typealias ImageLoadError = AsyncImagePainter.State.Error
