/*
 * Runtime exception that carries an integer code, and whose exception message is displayMessage.
 */
package app.core

class AppException(val code: Int, val displayMessage: String) : RuntimeException(displayMessage)
