/*
 * A plain Exception subclass that carries only its message.
 */
package app.core

class FilterException(message: String) : Exception(message)
