package app.core

/** The key of one post. */
data class PostKey(val value: String)
