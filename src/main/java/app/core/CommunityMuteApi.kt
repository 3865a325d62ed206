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

/** The user a mute screen acts on, the duration (days; null: until lifted) and reason its form gives, and the bus told of a change. */
class CommunityMuteTarget(val userId: Int, val refreshBus: RefreshBus) {
    @Volatile var days: Int? = null
    @Volatile var reason: String = ""
}

/** The repository of the mute screen of [userId]: the same client, acting on that user. */
fun ForumApi.muteRepository(userId: Int, refreshBus: RefreshBus): ForumApi =
    ForumApi(apiClient, 0).also { it.muteTarget = CommunityMuteTarget(userId, refreshBus) }

private val ForumApi.target: CommunityMuteTarget get() = checkNotNull(muteTarget) { "not a mute screen's repository" }

/** Mute state of the target user; the server refuses it to anyone who may not mute. */
suspend fun ForumApi.communityMuteStatus(): CommunityMuteStatus =
    muteReply("bbs/mute_status", mapOf("uid" to target.userId.toString()), "禁言状态获取失败")

/** The form's duration and reason for the next [mute]. */
fun ForumApi.setMuteForm(days: Int?, reason: String) {
    target.days = days
    target.reason = reason
}

/** Mutes the target user for the form's duration with its reason. */
suspend fun ForumApi.mute(session: AdminAccess): CommunityMuteStatus = target.let {
    muteReply(
        "bbs/mute",
        mapOf("uid" to it.userId.toString(), "admin_id" to session.adminId, "days" to (it.days ?: 0).toString(), "text" to it.reason),
        "禁言操作失败",
    )
}

suspend fun ForumApi.unmute(session: AdminAccess): CommunityMuteStatus =
    muteReply("bbs/unmute", mapOf("uid" to target.userId.toString(), "admin_id" to session.adminId), "禁言操作失败")

/** After a mute or unmute the lists showing the user's content reload. */
fun ForumApi.requireCacheClear(userId: Int) = target.refreshBus.handleEvent(AppRefreshEvent.ModerationChanged)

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
