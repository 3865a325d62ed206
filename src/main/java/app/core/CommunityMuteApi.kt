package app.core

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** Whether a user is muted, until when (epoch seconds, 0 for no end time), and the moderator grant that may change it. */
class CommunityMuteStatus(val muted: Boolean, val endTime: Long?, val session: AdminAccess?)

/** Mute state of [userId]; the server refuses it to anyone who may not mute. */
suspend fun ForumApi.communityMuteStatus(userId: Int): CommunityMuteStatus =
    muteReply("bbs/mute_status", mapOf("uid" to userId.toString()), "禁言状态获取失败")

/** Mutes [userId] for [days] (null: until lifted) with [reason]. */
suspend fun ForumApi.mute(userId: Int, session: AdminAccess, days: Int?, reason: String): CommunityMuteStatus =
    muteReply(
        "bbs/mute",
        mapOf("uid" to userId.toString(), "admin_id" to session.adminId, "days" to (days ?: 0).toString(), "text" to reason),
        "禁言操作失败",
    )

suspend fun ForumApi.unmute(userId: Int, session: AdminAccess): CommunityMuteStatus =
    muteReply("bbs/unmute", mapOf("uid" to userId.toString(), "admin_id" to session.adminId), "禁言操作失败")

/** After a mute or unmute the lists showing [userId]'s content reload. */
fun RefreshBus.requireCacheClear(userId: Int) = handleEvent(AppRefreshEvent.ModerationChanged)

private suspend fun ForumApi.muteReply(path: String, params: Map<String, String>, fallback: String): CommunityMuteStatus {
    val response = apiClient.requestWithParams(path, params)
    val data = response.data as? JsonObject
    if (response.code != 1 || data == null) throw ApiException(response.message.ifBlank { fallback })
    fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    val admin = data["admin"] as? JsonObject
    return CommunityMuteStatus(
        muted = data.text("muted") == "1",
        endTime = (data["endtime"] as? JsonPrimitive)?.longOrNull,
        session = admin?.let {
            AdminAccess(
                adminId = it.text("admin_id").orEmpty(),
                permissions = it["permission_keys"]?.jsonArray.orEmpty().mapNotNull { key -> AdminPermission.fromKey(key.jsonPrimitive.content) }.toSet(),
                timestampMillis = System.currentTimeMillis(),
                name = it.text("name"),
                isEnabled = (it["enabled"] as? JsonPrimitive)?.booleanOrNull == true,
                label = it.text("account_id"),
            )
        },
    )
}
