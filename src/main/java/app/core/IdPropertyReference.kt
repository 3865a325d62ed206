/*
 * Holds a reference to the id property of CommunityThreadReply.
 */
package app.core

private val IdPropertyReference = CommunityThreadReply::id
