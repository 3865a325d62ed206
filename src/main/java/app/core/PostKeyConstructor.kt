package app.core

/**
 * Constructor reference that builds a [PostKey] from its string value.
 */
val postKeyFactory: (String) -> PostKey = ::PostKey
