/*
 * A plain Exception subclass that carries only its message.
 */
package app.core

class FeedbackException(message: String) : Exception(message)
