/*
 * A SessionOutcome that carries only the reason the session was replaced.
 */
package app.core

data class SessionReplaced(val reason: String) : SessionOutcome
