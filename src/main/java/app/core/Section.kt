/*
 * Wraps a SectionType so that it can be passed as a DialogRequest.
 */
package app.core

private data class Section(
    val value: SectionType,
) : DialogRequest
