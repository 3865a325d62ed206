/*
 * A plain Exception subclass that carries only a message.
 */
package app.core

class CommentException(message: String) : Exception(message)
