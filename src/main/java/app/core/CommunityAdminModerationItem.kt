/*
 * Holds one moderation target's type, id, title, versioned state, optional content state and
 * allowed actions.
 */
package app.core

data class CommunityAdminModerationItem(
    val objectType: String,
    val objectId: Int,
    val title: String,
    val state: String,
    val stateVersion: Int,
    val contentState: ContentState?,
    val allowedActions: Set<String>
)
