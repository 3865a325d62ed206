package app.core

/** Callbacks a list adapter hands an element to, with its index or without. */
typealias IndexedItemCallback = (Int, Any?) -> Any?
typealias ItemCallback = (Any?) -> Any?
typealias ItemHandler = ItemCallback
typealias ItemFunction = ItemCallback
typealias ItemMapper = ItemCallback
typealias ItemSelector = ItemCallback
