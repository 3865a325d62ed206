/*
 * Defines one Exception subclass that carries a message and no cause.
 */
package app.core

class ShelfException(message: String) : Exception(message)
