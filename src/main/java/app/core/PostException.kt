/*
 * A plain checked-style exception that carries only a message and no cause.
 */
package app.core

class PostException(message: String) : Exception(message)
