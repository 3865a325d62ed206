/*
 * Carries a message meant for the user, which is also the exception's message.
 */
package app.core

class NoticeException(val userMessage: String) : Exception(userMessage)
