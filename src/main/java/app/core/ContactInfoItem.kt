/*
 * Holds one contact entry as a name and value pair.
 */
package app.core

data class ContactInfoItem(val name: String, val value: String)
