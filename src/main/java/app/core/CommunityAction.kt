/*
 * Requests a dialog acting on a moderation item with one permission.
 */
package app.core

data class CommunityAction(val item: CommunityAdminModerationItem, val permission: AdminPermission) : DialogRequest {
    override fun toString(): String = "Action(item=$item, permission=$permission)"
}
