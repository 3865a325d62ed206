package app.core

class ForumApi(val apiClient: ApiClient) {
    suspend fun fetchPostDetail(postId: String): PostDetail {
        val response = apiClient.requestWithParams(
            path = "bbs/post_details",
            params = mapOf("id" to postId)
        )
        // Any code other than 1 is a failure; the server message is shown if it has text,
        // otherwise a fixed fallback.
        if (response.code != 1) {
            throw ApiException(message = response.message.ifBlank { "帖子详情加载失败" })
        }

        // A success whose data is not an object is still treated as an error rather than returning
        // an empty detail.
        val data = response.data as? JsonObject ?: throw ApiException(message = "帖子详情数据格式不正确")
        return PostDetail(
            postId = data.textField("id"),
            sectionId = data.textField("did"),
            bookTitle = data.textField("bname"),
            remark = data.intValue("post_num"),
            userId = data.textField("uid"),
            body = data.textField("text"),
            likeCount = data.intValue("zan_num"),
            timeText = data.textField("addtime"),
            userName = data.textField("nickname"),
            userAvatarUrl = data.textField("upic"),
            liked = data.isTrue("is_zan"),
            deleted = data.isTrue("is_del"),
            commentCount = data.intValue("comment_num"),
            imageUrls = data["pics"].toStringList(),
            relatedComics = data["comic"].asArray().mapNotNull { it as? JsonObject }.mapNotNull { it.parseComic() },
            relatedBookCount = data["book"].asArray().size,
            relatedListenCount = data["listen"].asArray().size
        )
    }

    suspend fun fetchCommunityFeed(page: Int, comicId: String?, order: SortOrder): CommunityPostPage {
        val params = buildMap {
            // Pages start at 1; zero or negative input is raised to 1 before sending.
            put("page", page.coerceAtLeast(1).toString())
            put("order", order.value)
            // A null or blank comicId omits the filter, so the feed covers all comics.
            if (!comicId.isNullOrBlank()) put("comic_id", comicId)
        }
        val response = apiClient.requestWithParams(path = "bbs/feed", params = params)
        if (response.code != 1) {
            throw ApiException(message = response.message.ifBlank { "社区帖子加载失败" })
        }
        val data = response.data as? JsonObject ?: throw ApiException(message = "社区帖子数据格式不正确")
        return CommunityPostPage(
            posts = data["list"].asArray().mapNotNull { (it as? JsonObject)?.parseComment() },
            hasNext = data.isTrue("pageload")
        )
    }

    suspend fun addFavorite(comicId: String): String {
        val response = apiClient.requestWithParams(
            path = "cases/add",
            params = mapOf(
                "type" to "comic",
                "id" to comicId
            )
        )
        if (response.code != 1) {
            // The server wording mentions "书架"; it is rewritten to "收藏" so both success and error
            // text match this feature's name.
            throw ApiException(message = response.message.trimmedTextOrDefault("收藏失败").replace("书架", "收藏"))
        }
        return response.message.trimmedTextOrDefault("已收藏").replace("书架", "收藏")
    }

    suspend fun deletePost(postId: String, ref: CommentRef): String {
        val response = apiClient.requestWithParams(
            path = "bbs/del",
            params = mapOf(
                "id" to postId,
                "sid" to ref.sid.toString()
            )
        )
        if (response.code != 1) {
            // Fallback text is prefixed with the ref label so the message names the kind of item
            // deleted.
            throw ApiException(message = response.message.trimmedTextOrDefault("${ref.label}删除失败"))
        }
        return response.message.trimmedTextOrDefault("${ref.label}已删除")
    }

    suspend fun fetchFavoriteComics(page: Int): ComicPage {
        val response = apiClient.requestWithParams(
            path = "cases/comic",
            params = mapOf("page" to page.coerceAtLeast(1).toString())
        )
        if (response.code != 1) {
            throw ApiException(message = response.message.trimmedTextOrDefault("收藏漫画加载失败"))
        }
        val data = response.data as? JsonObject ?: throw ApiException(message = "收藏漫画数据格式不正确")
        return ComicPage(
            comics = data["list"].asArray().mapNotNull { (it as? JsonObject)?.parseComic() },
            hasNext = data.isTrue("pageload")
        )
    }

    suspend fun fetchUserInfo(): UserProfile {
        val response = apiClient.requestWithoutParams(path = "user/info")
        if (response.code != 1) {
            // Unlike the other calls, this throws AppException carrying the response code, so
            // callers can branch on it.
            throw AppException(
                code = response.code,
                message = response.message.ifBlank { "个人资料加载失败" }
            )
        }
        val data = response.data as? JsonObject
            ?: throw AppException(code = response.code, message = "个人资料数据格式不正确")

        return UserProfile(
            sex = data.intLenient("sex"),
            infoProgress = data.intLenient("info_progress").coerceIn(0, 100),
            infoCoin = data.intLenient("info_cion"),
            userId = data.optionalString("id"),
            shortId = data.optionalString("shortid"),
            avatarUrl = data.optionalString("pic"),
            backgroundUrl = data.optionalString("toppic"),
            nickname = data.optionalString("nickname"),
            sign = data.optionalString("text")
        )
    }

}
