package app.core

/** code is the server reply code, so callers can branch on it. */
class InviteException(val code: Int, message: String) : Exception(message)
