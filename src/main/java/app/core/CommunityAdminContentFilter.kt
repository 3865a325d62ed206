/*
 * Value object pairing an object type with query text, review state and moderation state.
 */
package app.core

data class CommunityAdminContentFilter(
    val type: ModerationObjectType,
    val query: String,
    val reviewState: String,
    val moderationState: String
)
