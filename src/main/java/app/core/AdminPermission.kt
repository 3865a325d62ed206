package app.core

/** A community admin permission, under the key the server lists in permission_keys. */
enum class AdminPermission(val key: String) {
    ReadContent("community.content.read"),
    HidePost("community.post.hide"),
    RestorePost("community.post.restore"),
    DeletePost("community.post.delete"),
    ApproveContent("community.content.approve"),
    RejectContent("community.content.reject"),
    HideTopic("community.topic.hide"),
    HideComment("community.comment.hide"),
    RestoreObject("community.object.restore"),
    MuteUser("community.user.mute"),
    ReadAudit("community.audit.read"),
    ReviewReport("community.report.review");

    companion object {
        /** Null for a key this app does not know. */
        fun fromKey(key: String): AdminPermission? = entries.find { it.key == key }
    }
}
