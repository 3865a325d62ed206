/*
 * An Exception subclass that carries only a message and no cause.
 */
package app.core

class HelpContentException(message: String) : Exception(message)
