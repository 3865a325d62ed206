package app.core

import java.util.Locale

// Reply threads and likes, feedback lookups and listings, and profile field saves, turning their
// JSON responses into app models.
class ForumApi(
    val apiClient: ApiClient
) {

    suspend fun loadReplies(
        id: String,
        page: Int,
        replyCount: Int
    ): CommentThreadPage {
        val response = apiClient.request(
            path = "bbs/reply",
            params = mapOf(
                "id" to id,
                "page" to page.coerceAtLeast(1).toString()
            )
        )
        // Any code other than 1 is a failure; the server message is shown when present, else a
        // fixed fallback.
        if (response.code != 1) {
            throw ApiException(
                response.message.ifBlank { "回复列表加载失败" }
            )
        }
        val root = response.data as? JsonObject
            ?: throw ApiException("回复数据格式不正确")
        val rootComment = root["comment"] as? JsonObject
            ?: throw ApiException("根评论数据格式不正确")
        val rootId = rootComment.getTextField("id")
        val rootPid = rootComment.getTextField("pid")
        val rootUid = rootComment.getTextField("uid")
        val rootText = rootComment.getTextField("text")
        // A zero or negative "zan_num" falls back to "zan", so a response carrying only one of the
        // two likes fields still shows a count.
        val rootLikes = rootComment.getIntValue("zan_num").takeIf { it > 0 }
            ?: rootComment.getIntValue("zan")
        val rootTime = rootComment.getTextField("addtime")
        val rootNickname = rootComment.getTextField("nickname")
        val rootAvatar = rootComment.getTextField("upic")
        val rootIsLiked = rootComment["is_zan"].isTrueValue()
        val rootCanDelete = rootComment["is_del"].isTrueValue()
        // 4 is the fallback sid when the response gives none
        val rootSid = rootComment.getIntValue("sid").takeIf { it > 0 } ?: 4
        val comment = CommunityThreadComment(
            id = rootId,
            replyPid = rootPid,
            authorUserId = rootUid,
            text = rootText,
            likeCount = rootLikes,
            createdAt = rootTime,
            authorName = rootNickname,
            authorAvatarUrl = rootAvatar,
            isLiked = rootIsLiked,
            canDelete = rootCanDelete,
            sid = rootSid
        )
        val rawReplies = mutableListOf<CommunityThreadReply>()
        for (item in root["list"].asArray()) {
            val obj = item as? JsonObject ?: continue
            val replyId = obj.getTextField("id")
            // Replies without an id are dropped, along with non-object entries, since they cannot
            // be liked or addressed.
            if (replyId.isBlank()) continue
            rawReplies += CommunityThreadReply(
                id = replyId,
                replyPid = obj.getTextField("pid"),
                replyFid = obj.getTextField("fid")
                    .ifBlank { comment.id },
                authorUserId = obj.getTextField("uid"),
                replyToUserId = obj.getTextField("fuid"),
                replyToName = obj.getTextField("reply_nickname"),
                text = obj.getTextField("text"),
                likeCount = obj.getIntValue("zan_num").takeIf { it > 0 } ?: obj.getIntValue("zan"),
                createdAt = obj.getTextField("addtime"),
                authorName = obj.getTextField("nickname"),
                authorAvatarUrl = obj.getTextField("upic"),
                isLiked = obj["is_zan"].isTrueValue(),
                canDelete = obj["is_del"].isTrueValue(),
                sid = obj.getIntValue("sid").takeIf { it > 0 } ?: 4
            )
        }
        // Maps author uid to nickname from the root comment and every reply, so a reply whose
        // target name is missing can borrow it; a later reply by the same uid overwrites the
        // earlier name.
        val replyNameByAuthor = mutableMapOf<String, String>()
        if (comment.authorUserId.isNotBlank() && comment.authorName.isNotBlank()) {
            replyNameByAuthor[comment.authorUserId] = comment.authorName
        }
        for (item in rawReplies) {
            if (item.authorUserId.isNotBlank() && item.authorName.isNotBlank()) {
                replyNameByAuthor[item.authorUserId] = item.authorName
            }
        }
        // Only fills in replyToName when it is blank and the target uid is set and not "0"; an
        // unknown uid leaves the name empty rather than failing.
        val replies = rawReplies.map { reply ->
            val replyToName = reply.replyToName
            if (replyToName.isNotBlank()) {
                reply
            } else if (reply.replyToUserId.isNotBlank() && reply.replyToUserId != "0") {
                reply.copy(replyToName = replyNameByAuthor[reply.replyToUserId].orEmpty())
            } else {
                reply
            }
        }
        return CommentThreadPage(
            rootComment = comment,
            replies = replies,
            replyCount = root.getIntValue("nums").takeIf { it > 0 } ?: replyCount.takeIf { it > 0 } ?: replies.size,
            hasMore = root["pageload"].isTrueValue()
        )
    }

    suspend fun likeReply(
        replyId: String,
        kind: ContentKind
    ): String {
        val response = apiClient.request(
            path = "bbs/zan",
            params = mapOf(
                "id" to replyId,
                "sid" to kind.id.toString()
            )
        )
        if (response.code != 1) {
            throw ApiException(
                response.message.ifBlank { "点赞失败" }
            )
        }
        // Success returns the server message for display, or a default when it is blank.
        return response.message.ifBlank { "操作成功" }
    }

    suspend fun loadFeedback(feedbackId: String): FeedbackDetailHost {
        // The id is trimmed before the blank check and the request, so whitespace-only input fails
        // locally without a network call.
        val normalized = feedbackId.trim()
        if (normalized.isBlank()) {
            throw FeedbackException("反馈记录不存在")
        }
        val response = apiClient.request(
            path = "feedback/show",
            params = mapOf("id" to normalized)
        )
        if (response.code != 1) {
            throw FeedbackException(textOrDefault(response.message, "反馈详情加载失败"))
        }
        val data = response.data as? JsonObject
            ?: throw FeedbackException("反馈详情数据格式不正确")
        val title = data.getTrimmedString("cname").ifBlank { "反馈" }
        val content = data.getTrimmedString("text")
        val createdAt = data.getTrimmedString("addtime")
        val repliedAt = data.getTrimmedString("reply_time")
        val reply = data.getTrimmedString("reply_text")
        // A missing or non-array "picarr" yields an empty list; non-text or blank entries are
        // skipped and the rest are trimmed.
        val imageUrls = (data["picarr"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { item ->
                (item as? JsonPrimitive)?.stringOrNull()?.trim()
                    ?.takeIf { it.isNotBlank() }
            }
        return FeedbackDetailHost(
            feedbackId = normalized,
            title = title,
            content = content,
            createdAt = createdAt,
            repliedAt = repliedAt,
            reply = reply,
            imageUrls = imageUrls
        )
    }

    suspend fun saveProfileField(
        field: ProfileFieldTarget,
        value: String
    ): String {
        val response = apiClient.request(
            path = "user/edit",
            params = mapOf(
                "key" to field.key,
                "val" to value
            )
        )
        // Unlike the other calls, this keeps the server's code in the thrown exception so callers
        // can branch on it.
        if (response.code != 1) {
            throw AppException(
                response.code,
                response.message.ifBlank { "资料保存失败" }
            )
        }
        return response.message.ifBlank { "资料已保存" }
    }

    suspend fun loadFeedbackList(page: Int, size: Int): FeedbackRecordsPage {
        val response = apiClient.request(
            path = "feedback/lists",
            params = mapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "size" to size.coerceIn(1, 100).toString()
            )
        )
        if (response.code != 1) {
            throw FeedbackException(textOrDefault(response.message, "反馈记录加载失败"))
        }
        val data = response.data as? JsonObject
            ?: throw FeedbackException("反馈记录数据格式不正确")
        val items = (data["list"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { item ->
                val obj = item as? JsonObject ?: return@mapNotNull null
                // Entries that are not objects are skipped, but an object with a blank id is still
                // kept.
                FeedbackRecordItem(
                    id = obj.getTrimmedString("id"),
                    title = obj.getTrimmedString("cname").ifBlank { "反馈" },
                    content = obj.getTrimmedString("text"),
                    createdAt = obj.getTrimmedString("addtime"),
                    repliedAt = obj.getTrimmedString("reply_time")
                )
            }
        // pageload may come as a boolean, a number or a text flag
        val pageload = data["pageload"] as? JsonPrimitive
        // Boolean is tried first, then a number (any value above zero means more), then text
        // matched case-insensitively against "1", "yes" or "true"; anything else, or a missing
        // field, means no more pages.
        val hasMore = if (pageload != null) {
            pageload.booleanOrNull()
                ?: pageload.numberOrNull()?.let { it.toInt() > 0 }
                ?: when (pageload.stringOrNull()?.lowercase(Locale.ROOT)) {
                    "1", "yes", "true" -> true
                    else -> false
                }
        } else {
            false
        }
        return FeedbackRecordsPage(
            items = items,
            hasMore = hasMore
        )
    }
}
