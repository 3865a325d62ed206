package app.core

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

class ForumApi(
    val apiClient: ApiClient,
) {
    /**
     * Uploads the bytes as the multipart part "file" with the upload type in the "type" field, and
     * returns the stored image URL.
     */
    suspend fun uploadImage(
        uploadType: UploadType,
        fileName: String,
        mimeType: String,
        bytes: ByteArray,
    ): ImageUploadResult {
        val response = apiClient.requestMultipart(
            apiPath = "user/uppic",
            data = mapOf("type" to uploadType.value),
            file = MultipartPart(
                fieldName = "file",
                fileName = fileName,
                mediaType = mimeType,
                bytes = bytes,
            ),
        )

        // Only code 1 counts as success; any other code throws, carrying the server message unless
        // it is blank.
        if (response.code != 1) {
            throw AppException(
                response.code,
                response.message.takeIf(String::isNotBlank) ?: "图片上传失败",
            )
        }

        // Once the code is 1, a data payload that is not a JSON object is reported as a format
        // error instead of being read as empty.
        val data = response.data as? JsonObject
            ?: throw AppException(response.code, "图片上传返回格式不正确")
        val url = data.getOptionalString("url")
        // A success code without a usable URL is treated as a failure, so callers never receive an
        // empty image address.
        if (url.isBlank()) {
            throw AppException(response.code, "图片上传成功，但后端没有返回图片地址")
        }

        return ImageUploadResult(
            url = url,
            message = response.message.ifBlank { "图片已上传" },
        )
    }

    suspend fun fetchFeedbackTypes(): List<FeedbackType> {
        val response = apiClient.requestWithoutParams("feedback/type")

        if (response.code != 1) {
            throw FeedbackException(response.message.textOrDefault("反馈分类加载失败"))
        }

        val data = response.data as? JsonObject
            ?: throw FeedbackException("反馈分类数据格式不正确")
        // A missing or non-array "list" yields an empty result rather than an error, unlike a
        // non-object data payload, which throws.
        val list = data["list"] as? JsonArray ?: return emptyList()

        return list.mapNotNull { element ->
            val item = element as? JsonObject ?: return@mapNotNull null
            FeedbackType(
                // The id may arrive as a number or as a numeric string.
                id = (item["id"] as? JsonPrimitive)?.let { primitive ->
                    primitive.intOrNull ?: primitive.contentOrNull?.toIntOrNull()
                } ?: 0,
                name = item.getTrimmedString("name").textOrDefault("反馈分类"),
            )
        }.filter { it.id > 0 && it.name.isNotBlank() }
    }

    suspend fun fetchShelfGroups(): ShelfGroupsResult {
        val response = apiClient.requestWithoutParams("cases/groups")

        if (response.code != 1) {
            throw ShelfException(response.message.ifBlank { "书架分组加载失败" })
        }

        val data = response.data as? JsonObject
            ?: throw ShelfException("书架分组数据格式不正确")
        val list = data["list"] as? JsonArray ?: JsonArray(emptyList())

        val groups = list.mapNotNull { element ->
            val item = element as? JsonObject ?: return@mapNotNull null
            ShelfGroup(
                id = item.getValueString("id"),
                name = item.getValueString("name"),
                count = item.getIntField("count"),
                sortOrder = item.getIntField("sort_order"),
                isSystem = item["is_system"].readBoolean(),
            )
        }

        return ShelfGroupsResult(
            groups = groups,
            maxGroups = data.getIntField("max_groups").takeIf { it > 0 } ?: 20,
        )
    }

    suspend fun fetchHelpContent(): List<HelpCategory> {
        val response = apiClient.requestWithoutParams("feedback/index")

        if (response.code != 1) {
            throw HelpContentException(response.message.ifBlank { "帮助内容加载失败" })
        }

        val data = response.data as? JsonObject
            ?: throw HelpContentException("帮助内容数据格式不正确")
        val list = data["list"] as? JsonArray ?: JsonArray(emptyList())

        return list.mapIndexedNotNull { categoryIndex, element ->
            val category = element as? JsonObject ?: return@mapIndexedNotNull null
            val questions = category["list"] as? JsonArray ?: JsonArray(emptyList())
            val parsedQuestions = questions.mapIndexedNotNull { qIndex, questionElement ->
                val question = questionElement as? JsonObject ?: return@mapIndexedNotNull null
                val ask = question.getTrimmedField("ask")
                val answer = question.getTrimmedField("answer")
                HelpQuestion(
                    id = "question_${categoryIndex}_${qIndex}_$ask",
                    question = ask,
                    answer = answer,
                )
            }.filter { it.question.isNotBlank() || it.answer.isNotBlank() }

            HelpCategory(
                id = "category_${categoryIndex}_${category.getTrimmedField("name")}",
                name = category.getTrimmedField("name"),
                questions = parsedQuestions,
            )
        }.filter { it.name.isNotBlank() || it.questions.isNotEmpty() }
    }

    /**
     * Every field except the rule list is read from the top-level data object; the rules come from
     * "invite_rule".
     */
    suspend fun fetchInviteInfo(): InvitationCodeItem {
        val response = apiClient.requestWithoutParams("invite/code")

        if (response.code != 1) {
            throw InviteException(response.code, response.message.ifBlank { "邀请码信息加载失败" })
        }

        val data = response.data as? JsonObject
            ?: throw InviteException(response.code, "邀请码信息数据格式不正确")

        val inviteCoins = data.getNormalizedNumber("invite_cion")
        val rewardNameRaw = data.getStringField("reward_name")
        // When the server sends no reward name, one is built from the coin amount, e.g. 50 becomes
        // "50 金币".
        val rewardName = rewardNameRaw.ifBlank {
            // Reads the same "invite_cion" field again, so the default reward name always shows
            // the same number as inviteCoins.
            val coinNumber = data.getNormalizedNumber("invite_cion")
            "$coinNumber 金币"
        }

        val effectiveEnabled = data["effective_enabled"].asBooleanFlag()
        val effectiveRuleText = data.getStringField("effective_rule_text")

        val inviteeRewardEnabled = data["invitee_reward_enabled"].asBooleanFlag()
        val inviteeRewardType = data.getStringField("invitee_reward_type")
        val inviteeRewardValue = data.getNormalizedNumber("invitee_reward_value")
        val inviteeRewardName = data.getStringField("invitee_reward_name")
        val inviteeRewardRuleText = data.getStringField("invitee_reward_rule_text")

        val inviteRules = data["invite_rule"].parseLineList()

        return InvitationCodeItem(
            inviteCoins = inviteCoins,
            rewardName = rewardName,
            effectiveEnabled = effectiveEnabled,
            effectiveRuleText = effectiveRuleText,
            inviteeEnabled = inviteeRewardEnabled,
            inviteeRewardType = inviteeRewardType,
            inviteeRewardValue = inviteeRewardValue,
            inviteeRewardName = inviteeRewardName,
            inviteeRuleText = inviteeRewardRuleText,
            inviteRules = inviteRules,
        )
    }

}
