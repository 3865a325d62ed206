package app.core

class ForumApi(private val apiClient: ApiClient) {
    suspend fun publishTopic(name: String, text: String, tags: List<String>): String {
        val response = apiClient.requestWithParams(
            path = "bbs/add",
            data = mapOf(
                "name" to name,
                "text" to text,
                "tags" to tags.joinToString(","),
            ),
        )
        val message = response.message
        // Only code 1 counts as success. Any other code throws with the server message, or with
        // the default text when the message is empty.
        if (response.code != 1) throw ApiException(message.trimmedTextOrDefault("话题发布失败"))
        return message.trimmedTextOrDefault("话题发布成功，列表会自动刷新")
    }

    suspend fun searchComics(key: String, page: Int): ComicPage {
        val response = apiClient.requestWithParams(
            path = "comic/data",
            data = mapOf(
                "key" to key,
                "page" to page.coerceAtLeast(1).toString(),
            ),
        )
        if (response.code != 1) throw ApiException(response.message.trimmedTextOrDefault("漫画搜索失败"))
        val payload = response.data as? JsonObject ?: throw ApiException("漫画搜索数据格式不正确")
        // Entries in "list" that aren't JSON objects are dropped instead of failing the whole
        // page.
        val comics = payload["list"].asArray().mapNotNull { item -> (item as? JsonObject)?.let(::parseComic) }
        // Whether more pages exist comes only from the "pageload" flag, not from the size of the
        // list.
        val hasMore = payload["pageload"].isTrueValue()
        return ComicPage(comics, hasMore)
    }

    suspend fun sendRequest(path: String, data: Map<String, String>, fallback: String): String {
        val response = apiClient.requestWithParams(path, data)
        return if (response.code == 1) {
            response.message.ifBlank { fallback }
        } else {
            // Failures here surface as ShelfException, not ApiException, so callers catch this
            // type.
            throw ShelfException(response.message.ifBlank { "操作失败，请稍后重试" })
        }
    }

    suspend fun replyToPost(pid: String, fid: String, fuid: String, text: String): String {
        val response = apiClient.requestWithParams(
            path = "bbs/reply_add",
            data = mapOf(
                "pid" to pid,
                "fid" to fid,
                "fuid" to fuid.ifBlank { "0" },
                "text" to text,
            ),
        )
        val message = response.message
        if (response.code != 1) throw ApiException(message.ifBlank { "回复发布失败" })
        return message.ifBlank { "回复已发布" }
    }

    suspend fun submitFeedback(cid: Int, text: String, contact: String): String {
        val form = mapOf(
            "cid" to cid.toString(),
            "text" to text,
            "contact" to contact,
        )
        val response = apiClient.requestWithParams(path = "feedback/add", data = form)
        if (response.code != 1) throw FeedbackException(response.message.textOrDefault("反馈提交失败"))
        return response.message.textOrDefault("反馈提交成功")
    }

    suspend fun submitFeedbackWithFiles(
        cid: Int,
        text: String,
        contact: String,
        files: ArrayList<FeedbackAttachment>,
    ): String {
        // Without attachments this falls back to the plain form request, so the result matches
        // submitFeedback exactly.
        if (files.isEmpty()) return submitFeedback(cid, text, contact)
        val form = mapOf(
            "cid" to cid.toString(),
            "text" to text,
            "contact" to contact,
        )
        // One part per attachment, named from its index through ComposeHelper.partName, so the
        // parts keep the order of files.
        val parts = buildList<MultipartPart> {
            files.forEachIndexed { index, file ->
                add(
                    MultipartPart(
                        name = ComposeHelper.partName(index, "file"),
                        filename = file.fileName,
                        contentType = file.contentType,
                        content = file.content,
                    ),
                )
            }
        }
        // 附件上传在 IO 调度器上执行
        val response = CoroutineLauncher.runOn(
            ContextProvider.io(),
            ApiRequest(parts, apiClient, path = "feedback/add", data = form),
        )
        if (response.code != 1) throw FeedbackException(response.message.textOrDefault("反馈提交失败"))
        return response.message.textOrDefault("反馈提交成功")
    }

    suspend fun sendInvite(inviteId: String): String {
        val response = apiClient.requestWithParams(
            path = "invite/send",
            data = mapOf("inviteid" to inviteId),
        )
        // The response code is passed into InviteException along with the message, so callers can
        // branch on it.
        if (response.code != 1) throw InviteException(response.code, response.message.ifBlank { "邀请码提交失败" })
        return response.message.ifBlank { "邀请码提交成功" }
    }

    suspend fun postComment(
        pid: String,
        text: String,
        fid: String? = null,
        fuid: String? = null,
    ): String {
        val data = mutableMapOf<String, String>()
        data["pid"] = pid
        data["text"] = text
        // fid 和 fuid 都不为空时才一并提交
        if (!fid.isNullOrBlank() && !fuid.isNullOrBlank()) {
            data["fid"] = fid
            data["fuid"] = fuid
        }
        val response = apiClient.requestWithParams(
            path = "bbs/reply_add",
            data = data,
        )
        if (response.code != 1) throw ApiException(response.message.ifBlank { "评论发布失败" })
        return response.message.ifBlank { "评论已发布" }
    }
}
