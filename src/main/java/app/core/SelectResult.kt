package app.core

/** An image a [SelectResult] carries. */
interface Image

/** The outcome of choosing an image, e.g. [ImageSuccess]. */
interface SelectResult
