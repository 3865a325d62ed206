package app.core

// This part of the ForumApi class loads the invite info, invite records, user profile and
// comment pages from the API and maps their JSON into the app's models.
// The listed members below are declared elsewhere in the class and are used here:
//   fun JsonObject.getTextField(key: String): String
//   fun JsonObject.getStringValue(key: String): String
//   fun JsonObject.getOptionalString(key: String): String
//   fun getNormalizedNumber(o: JsonObject, s: String): String
//   fun JsonObject.getNormalizedOptionalNumber(key: String): String
//   fun JsonObject.getIntValue(key: String): Int
//   fun getIntOrZero(o: JsonObject, s: String): Int
//   fun JsonElement?.isTrueValue(): Boolean
//   fun JsonElement?.asBooleanFlag(): Boolean
//   fun JsonObject.getIntLenient(key: String): Int
//   fun parseLineList(o: JsonElement?): List<String>
//   fun JsonElement?.asArray(): JsonArray
class ForumApi(val client: ApiClient) {
    suspend fun loadInviteInfo(): InviteState {
        val response = client.requestWithoutParams("invite/index")
        // Any code other than 1 is a failure; the server message is kept, with a fixed text only
        // when it is blank.
        if (response.code != 1) {
            throw InviteException(response.code, response.message.ifBlank { "邀请信息加载失败" })
        }
        // A successful code with a non-object payload still fails, carrying the response code.
        val data = response.data as? JsonObject ?: throw InviteException(response.code, "邀请信息数据格式不正确")
        val rawInviteTexts = parseLineList(data["invite_txt"])
        val rawSkillTexts = parseLineList(data["invite_skills"])
        val inviteReward = getNormalizedNumber(data, "invite_cion")
        return InviteState(
            inviteCode = data.getStringValue("invite_code"),
            inviteDescription = rawInviteTexts,
            validityText = rawSkillTexts,
            inviteReward = inviteReward,
            successfulInvites = getNormalizedNumber(data, "invite_num"),
            totalClaimable = getNormalizedNumber(data, "obtain_cion"),
            effectiveEnabled = data["effective_enabled"].asBooleanFlag(),
            effectiveRuleText = data.getStringValue("effective_rule_text"),
            effectiveInviteNum = getNormalizedNumber(data, "effective_invite_num"),
            pendingInviteNum = getNormalizedNumber(data, "pending_invite_num"),
            issuedRewardNum = getNormalizedNumber(data, "issued_reward_num"),
            claimRewardType = data.getStringValue("reward_type"),
            claimRewardValue = getNormalizedNumber(data, "reward_value"),
            claimRewardName = data.getStringValue("reward_name").ifBlank { "${getNormalizedNumber(data, "invite_cion")} 金币" },
            inviteeRewardEnabled = data["invitee_reward_enabled"].asBooleanFlag(),
            inviteeRewardType = data.getStringValue("invitee_reward_type"),
            inviteeRewardValue = getNormalizedNumber(data, "invitee_reward_value"),
            inviteeRewardName = data.getStringValue("invitee_reward_name"),
            inviteeRewardRuleText = data.getStringValue("invitee_reward_rule_text"),
            effectiveTiers =
                ((data["effective_tiers"] ?: data["list"]) as? JsonArray ?: JsonArray(emptyList())).mapNotNull { item ->
                    val obj = item as? JsonObject ?: return@mapNotNull null
                    RewardRule(
                        reward = getNormalizedNumber(obj, "cion"),
                        minReadMinutes = getNormalizedNumber(obj, "target_count").takeIf { it != "0" } ?: getNormalizedNumber(obj, "num"),
                        label = obj.getStringValue("reward_name").ifBlank { "${getNormalizedNumber(obj, "cion")} 金币" },
                        completed = getIntOrZero(obj, "init") == 1,
                        available = !obj.containsKey("enabled") || getIntOrZero(obj, "enabled") == 1,
                    )
                },
        )
    }

    suspend fun loadInviteRecords(page: Int): InvitePage {
        val response =
            client.requestWithParams(
                "invite/lists",
                mapOf("page" to page.coerceAtLeast(1).toString()),
            )
        if (response.code != 1) {
            throw InviteException(response.code, response.message.ifBlank { "邀请记录加载失败" })
        }
        val data = response.data as? JsonObject ?: throw InviteException(response.code, "邀请记录数据格式不正确")
        return InvitePage(
            list =
                (data["list"] as? JsonArray ?: JsonArray(emptyList())).mapNotNull { item ->
                    val obj = item as? JsonObject ?: return@mapNotNull null
                    InviteRecord(
                        id = obj.getStringValue("id"),
                        pic = obj.getStringValue("pic"),
                        nickname = obj.getStringValue("nickname").trim().let { if (it.isBlank() || it.contains("[lang:")) "书友" else it },
                        addtime = obj.getStringValue("addtime"),
                        cion = getNormalizedNumber(obj, "cion"),
                        invite_status = obj.getStringValue("invite_status"),
                        invite_status_text = obj.getStringValue("invite_status_text"),
                        reward_status = obj.getStringValue("reward_status"),
                        reward_status_text = obj.getStringValue("reward_status_text"),
                        readMinutes = getNormalizedNumber(obj, "read_minutes"),
                        targetMinutes = getNormalizedNumber(obj, "target_minutes"),
                        rewardName = obj.getStringValue("reward_name"),
                        reasonText = obj.getStringValue("reason_text"),
                        inviteeRewardStatus = obj.getStringValue("invitee_reward_status"),
                        inviteeRewardStatusText = obj.getStringValue("invitee_reward_status_text"),
                        inviteeRewardType = obj.getStringValue("invitee_reward_type"),
                        inviteeRewardValue = getIntOrZero(obj, "invitee_reward_value"),
                        inviteeRewardName = obj.getStringValue("invitee_reward_name"),
                        inviteeRewardReasonText = obj.getStringValue("invitee_reward_reason_text"),
                    )
                },
            hasMore = data["pageload"].asBooleanFlag(),
        )
    }

    suspend fun loadUserProfile(): UserProfile {
        val response = client.requestWithoutParams("user/index")
        if (response.code != 1) {
            throw AppException(response.code, response.message.ifBlank { "用户信息加载失败" })
        }
        // A non-object payload raises AppException, unlike the invite loaders, which raise
        // InviteException.
        val data = response.data as? JsonObject ?: throw AppException(response.code, "用户信息数据格式不正确")

        val id = data.getOptionalString("id")
        // A numeric id counts as logged in only when above zero, so "0" reads as a guest; a
        // non-numeric id counts as logged in whenever it is not blank.
        val isLoggedIn = id.toIntOrNull()?.let { it > 0 } ?: (id.isNotBlank())
        val rawNickname = data.getOptionalString("nickname")
        val rawIntro = data.getOptionalString("text")

        return UserProfile(
            id = id,
            nickname = rawNickname.takeIf { it.isNotBlank() && !it.contains("[lang:") } ?: if (isLoggedIn) "未设置昵称" else "登录/注册",
            pic = data.getOptionalString("pic"),
            intro = rawIntro.takeIf { it.isNotBlank() && !it.contains("[lang:") } ?: if (isLoggedIn) "这个人很懒，还没有写简介" else "登录后同步书架和阅读历史",
            sex = data.getIntLenient("sex"),
            jcion = data.getNormalizedOptionalNumber("jcion"),
            cion = data.getNormalizedOptionalNumber("cion"),
            ticket = data.getNormalizedOptionalNumber("ticket"),
            readTime = data.getNormalizedOptionalNumber("read_time"),
            vip = data.getIntLenient("vip"),
            viptime = data.getOptionalString("viptime"),
            fid = data.getIntLenient("fid"),
            msgNum = data.getIntLenient("msg_num"),
            inviteCion = data.getNormalizedOptionalNumber("invite_cion"),
            inviteRewardName = data.getOptionalString("invite_reward_name").ifBlank { "${data.getNormalizedOptionalNumber("invite_cion")} 金币" },
            appstoreid = data.getOptionalString("appstoreid"),
        )
    }

    suspend fun loadComments(
        id: String,
        page: Int,
    ): CommunityCommentPage {
        val response =
            client.requestWithParams(
                "bbs/comment",
                mapOf(
                    "id" to id,
                    "page" to page.coerceAtLeast(1).toString(),
                ),
            )
        if (response.code != 1) {
            // Comment failures carry only the message, not the response code.
            throw CommentException(response.message.ifBlank { "评论加载失败" })
        }
        val data = response.data as? JsonObject ?: throw CommentException("评论数据格式不正确")
        val items =
            data["list"].asArray().mapNotNull { item ->
                val obj = item as? JsonObject ?: return@mapNotNull null
                val commentId = obj.getTextField("id")
                // Comments without an id are dropped so every listed comment keeps an id that
                // later actions can refer to.
                if (commentId.isBlank()) return@mapNotNull null
                CommunityComment(
                    id = commentId,
                    uid = obj.getTextField("uid"),
                    text = obj.getTextField("text"),
                    zanNum = obj.getIntValue("zan_num"),
                    addtime = obj.getTextField("addtime"),
                    nickname = obj.getTextField("nickname"),
                    upic = obj.getTextField("upic"),
                    isZan = obj["is_zan"].isTrueValue(),
                    isDel = obj["is_del"].isTrueValue(),
                    replyNum = obj.getIntValue("reply_num"),
                    replies =
                        obj["reply_list"].asArray().mapNotNull { reply ->
                            val replyObj = reply as? JsonObject ?: return@mapNotNull null
                            CommunityReply(
                                id = replyObj.getString("id"),
                                nickname = replyObj.getString("nickname"),
                                text = replyObj.getString("text"),
                                replyUid = replyObj.getString("fuid"),
                                replyNickname = replyObj.getString("reply_nickname"),
                                replyRealUid = replyObj.getString("uid"),
                            )
                        },
                )
            }
        return CommunityCommentPage(
            list = items,
            hasMore = data["pageload"].isTrueValue(),
        )
    }

}
