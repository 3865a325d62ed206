package app.core

/** A one-off event that carries a text to show. */
sealed interface TextEvent
