package app.core

/** What the server grants the current community admin session: an [AdminAccess] or [NoSession]. */
sealed interface AdminRecord

/** No admin capability: signed out, no admin session, refused or expired. */
object NoSession : AdminRecord
