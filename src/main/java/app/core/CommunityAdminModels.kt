package app.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import okhttp3.FormBody

/** The community admin API over [ApiClient]: paths are given as "apiv1/..." and sent below the API base URL. */
class RemoteClient(private val apiClient: ApiClient) {
    suspend fun post(path: String, form: Map<String, String>, headers: Map<String, String>): RemoteResponse =
        send(path, form, headers)

    suspend fun request(path: String, parameters: Map<String, String>, headers: Map<String, String>): RemoteResponse =
        send(path, parameters, headers)

    private suspend fun send(path: String, form: Map<String, String>, headers: Map<String, String>): RemoteResponse {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        val reply = apiClient.post(path.removePrefix("apiv1/"), body, headers)
        return RemoteResponse(reply.code, reply.data)
    }
}

/** One reply: the envelope's code and its data. */
class RemoteResponse(val resultCode: Int, val body: JsonElement?) {
    /** The envelope code read as the reply's version (1 for a completed write). */
    val version: Int get() = resultCode
}

/** Whether the admin routes are published in this build. */
object CommunityAdminRoutes {
    fun isAvailable(): Boolean = CommunityAdminApiRouteConfig().ready
}

/** A refusal or failure of an admin request; [code] is the server's or the client's error code. */
class CommunityAdminException(val code: String, message: String) : Exception(message)

/** Who the server says the admin session belongs to. */
enum class CommunityAdminIdentityKind(val wire: String) {
    Account("account"),
    Admin("admin");

    companion object {
        fun find(value: String): CommunityAdminIdentityKind? = entries.find { it.wire == value }
    }
}

sealed interface SessionMappingResult {
    data class Authorized(val session: CommunityAdminGrant) : SessionMappingResult
    data class Rejected(val reason: String) : SessionMappingResult
}

/** Maps the session fields of a permissions reply to a grant; anything unverified or expired is rejected. */
object SessionResponseRules {
    fun map(source: JsonObject, now: Long): SessionMappingResult {
        fun text(key: String) = (source[key] as? JsonPrimitive)?.contentOrNull
        val kind = text("identity_kind")?.let(CommunityAdminIdentityKind::find)
            ?: return SessionMappingResult.Rejected("identity_kind")
        if ((source["verified_by_server"] as? JsonPrimitive)?.booleanOrNull != true) return SessionMappingResult.Rejected("verified_by_server")
        val adminId = text("admin_id")?.takeIf { it.isNotBlank() } ?: return SessionMappingResult.Rejected("admin_id")
        val keys = (source["permission_keys"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
            ?: return SessionMappingResult.Rejected("permission_keys")
        val expiresAt = (source["expires_at_epoch_seconds"] as? JsonPrimitive)?.longOrNull
        if (expiresAt == null || expiresAt <= now) return SessionMappingResult.Rejected("expires_at_epoch_seconds")
        return SessionMappingResult.Authorized(CommunityAdminGrant(kind, adminId, keys.toSet(), expiresAt))
    }
}

/** What an admin record allows; only an [AdminAccess] holding the permission allows anything. */
object ActionPermissions {
    fun allows(record: AdminRecord, permission: AdminPermission): Boolean =
        record is AdminAccess && permission in record.permissions

    fun createRecord(session: CommunityAdminGrant, now: Long): AdminRecord {
        if (session.expiresAtEpochSeconds <= now) return NoSession
        return AdminAccess(
            adminId = session.adminId,
            permissions = session.permissionKeys.mapNotNull(AdminPermission::fromKey).toSet(),
            timestampMillis = session.expiresAtEpochSeconds * 1000L,
            name = null,
            isEnabled = true,
            label = null,
        )
    }
}

/** The states one object may move between, as the detail reply lists them. */
interface ActionSet {
    fun currentState(): String
    fun stateFor(permission: AdminPermission): ActionTarget
}

interface ActionTarget {
    fun target(): String
}

/** The content a report review deletes in the same operation. */
data class ReportDeleteTarget(
    val objectType: String,
    val objectId: Int,
    val expectedState: String,
    val expectedVersion: Int,
    val isDeleted: Boolean,
) {
    val isComplete: Boolean get() = objectType.isNotBlank() && objectId > 0 && expectedVersion > 0
}

/** The server's answer to one admin operation. */
data class OperationResult(
    val status: String,
    val adminID: String,
    val permissionKey: String,
    val objectType: String,
    val objectID: Int,
    val state: String,
    val stateVersion: Int,
    val auditID: String,
    val idempotent: Boolean,
    val errorCode: String,
    val reviewState: String?,
    /** What the console told the admin about this result. */
    val message: String? = null,
)

object ModerationRows {
    /** The review state a reply carries besides the moderation state; null when absent. */
    fun parseReviewState(payload: JsonObject): String? = (payload["review_state"] as? JsonPrimitive)?.contentOrNull
}

enum class FailureCode { InvalidInput, InvalidResponse, Unavailable, SessionRequired, Network, NotFound, Rejected }

/** Ends an admin query with [code]; [detail] is empty or the CMQ_ code of the broken rule. */
fun fail(code: FailureCode, detail: String = ""): Nothing = throw FailureException(code, detail)

class RowFormatException(val detail: String) : IllegalArgumentException(detail)

data class PageResult2<T>(val items: List<T>, val page: Int, val size: Int, val hasMore: Boolean)

enum class ReportState(val value: String, val label: String) {
    Pending("pending", "待处理"), Handled("handled", "已处理"), Ignored("ignored", "已忽略"), Duplicate("duplicate", "重复举报"),
    TargetDeleted("target_deleted", "已删除关联内容");

    companion object {
        fun find(value: String): ReportState? = entries.find { it.value == value }
    }
}

enum class ReviewState(val value: String, val label: String) {
    Pending("pending", "待审核"), Approved("approved", "通过"), Rejected("rejected", "未通过");

    companion object {
        fun find(value: String): ReviewState? = entries.find { it.value == value }
    }
}

enum class ModerationState(val value: String, val label: String) {
    Visible("visible", "正常"), Hidden("hidden", "隐藏"), Deleted("deleted", "删除");

    companion object {
        fun find(value: String): ModerationState? = entries.find { it.value == value }
    }
}

enum class ModerationObjectType(val wire: String, val label: String) {
    Topic("topic", "话题"), Post("post", "帖子"), Comment("comment", "社区回复"), Reply("reply", "漫画评论");

    companion object {
        fun find(value: String): ModerationObjectType? = entries.find { it.wire == value }
    }
}

/** What a report points at. */
data class CommunityAdminReportTarget(val kind: String, val objectType: String, val objectId: Int, val title: String) {
    /** Whether the target names a real object. */
    val targetValid: Boolean get() = objectType.isNotBlank() && objectId > 0
}

/** One community object as the admin sees it. */
data class ModerationContent(
    val contentId: Int,
    val type: ModerationObjectType,
    val title: String,
    val text: String,
    val authorUserId: Int,
    val reviewState: String,
    val moderationState: String,
    val stateVersion: Int,
    val createdAt: Long,
    val allowedActions: Set<AdminPermission>,
    /** The type and id of the object holding this one (a post's topic); blank and 0 when none. */
    val containerId: String = "",
    val containerCount: Int = 0,
    val topicId: Int = 0,
    /** The type and id of the object this one is about (a comment's comic); blank and 0 when none. */
    val linkedId: String = "",
    val linkedCount: Int = 0,
)

/** Review and moderation state of a content item. */
data class ContentState(val reviewState: String, val moderationState: String)

/** The action an admin picked on one item, waiting for confirmation. */
data class ModerationDialogState(val item: CommunityAdminModerationItem, val permission: AdminPermission, val reviewDecision: ReportDeleteTarget?)

private fun JsonObject.field(key: String): JsonPrimitive =
    this[key] as? JsonPrimitive ?: throw RowFormatException("CMQ_FIELD_${key.uppercase()}")

fun readString(obj: JsonObject, key: String): String =
    obj.field(key).takeIf { it.isString }?.content ?: throw RowFormatException("CMQ_FIELD_${key.uppercase()}")

private fun JsonObject.int(key: String): Int = field(key).intOrNull ?: throw RowFormatException("CMQ_FIELD_${key.uppercase()}")
private fun JsonObject.long(key: String): Long = field(key).longOrNull ?: throw RowFormatException("CMQ_FIELD_${key.uppercase()}")
private fun JsonObject.bool(key: String): Boolean = field(key).booleanOrNull ?: throw RowFormatException("CMQ_FIELD_${key.uppercase()}")
private fun JsonElement.obj(): JsonObject = this as? JsonObject ?: throw RowFormatException("CMQ_OBJECT")
private fun JsonObject.actions(): Set<AdminPermission> =
    (this["allowed_actions"] as? JsonArray ?: throw RowFormatException("CMQ_FIELD_ALLOWED_ACTIONS"))
        .mapNotNull { AdminPermission.fromKey((it as? JsonPrimitive)?.contentOrNull.orEmpty()) }.toSet()

/** The reply's data when it is an object with exactly [fields]. */
fun exactObject(response: RemoteResponse, fields: Set<String>): JsonObject {
    val body = response.body as? JsonObject ?: throw RowFormatException("CMQ_OBJECT")
    if (body.keys != fields) throw RowFormatException("CMQ_FIELDS")
    return body
}

/** Reads the reply's one object field (its other fields are plain values such as status). */
fun <T> JsonObject.readObject(reader: (JsonObject) -> T): T =
    reader(values.singleOrNull { it is JsonObject }?.obj() ?: throw RowFormatException("CMQ_OBJECT"))

fun <T> readPage(envelope: JsonObject, page: Int, size: Int, reader: (JsonElement) -> T): PageResult2<T> {
    val items = envelope["items"] as? JsonArray ?: throw RowFormatException("CMQ_FIELD_ITEMS")
    if (envelope.int("page") != page || envelope.int("size") != size || items.size > size) throw RowFormatException("CMQ_PAGE")
    return PageResult2(items.map(reader), page, size, envelope.bool("has_more"))
}

fun readAdminReport(element: JsonElement): CommunityAdminReport {
    val o = element.obj()
    val target = (o["target"] ?: throw RowFormatException("CMQ_FIELD_TARGET")).obj()
    return CommunityAdminReport(
        id = o.int("report_id"),
        reporterUserId = o.int("reporter_user_id"),
        text = readString(o, "text"),
        category = readString(o, "category"),
        createdAtEpochSeconds = o.long("created_at_epoch_seconds"),
        state = ReportState.find(readString(o, "state")) ?: throw RowFormatException("CMQ_REPORT_STATE"),
        stateVersion = o.int("state_version"),
        target = CommunityAdminReportTarget(readString(target, "kind"), readString(target, "object_type"), target.int("object_id"), readString(target, "title")),
        allowedActions = o.actions(),
    )
}

fun readContent(element: JsonElement): ModerationContent {
    val o = element.obj()
    return ModerationContent(
        contentId = o.int("object_id"),
        type = ModerationObjectType.find(readString(o, "object_type")) ?: throw RowFormatException("CMQ_CONTENT_TYPE"),
        title = readString(o, "title"),
        text = readString(o, "text"),
        authorUserId = o.int("author_user_id"),
        reviewState = readString(o, "review_state"),
        moderationState = readString(o, "moderation_state"),
        stateVersion = o.int("state_version"),
        createdAt = o.long("created_at_epoch_seconds"),
        allowedActions = o.actions(),
        containerId = o.optText("container_type"),
        containerCount = o.optInt("container_id"),
        topicId = o.optInt("topic_id"),
        linkedId = o.optText("linked_type"),
        linkedCount = o.optInt("linked_id"),
    )
}

private fun JsonObject.optText(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()
private fun JsonObject.optInt(key: String): Int = (this[key] as? JsonPrimitive)?.intOrNull ?: 0

fun readAudit(element: JsonElement): AuditRecord {
    val o = element.obj()
    return AuditRecord(readString(o, "audit_id"), readString(o, "object_type"), readString(o, "admin_id"),
        AdminPermission.fromKey(readString(o, "permission_key")), o.int("object_id"),
        AuditValues(mapOf("state" to readString(o, "before_state"))), AuditValues(mapOf("state" to readString(o, "after_state"))),
        readString(o, "reason"), o.long("created_at_epoch_seconds"))
}

fun readOperationResult(o: JsonObject): OperationResult = OperationResult(
    status = readString(o, "status"),
    adminID = o.field("admin_id").content,
    permissionKey = readString(o, "permission_key"),
    objectType = readString(o, "object_type"),
    objectID = o.int("object_id"),
    state = readString(o, "state"),
    stateVersion = o.int("state_version"),
    auditID = o.field("audit_id").content,
    idempotent = o.bool("idempotent"),
    errorCode = readString(o, "error_code"),
    reviewState = ModerationRows.parseReviewState(o),
)

/** Where the admin's current operation stands. */
sealed interface ReviewStatus2

enum class PendingMessage : ReviewStatus2 { Idle, Sending, Done, Failed }

/** The reason field of the confirmation dialog. */
object CommunityAdminConfirmComposables {
    const val remarkLabel = "处理原因"
    val remarkTrailingIcon: @Composable () -> Unit = {
        CommunityAdminFieldHelp(title = "处理原因", explanation = "必填，最多 255 字，会写入审计记录。")
    }
    val remarkSupportingText: @Composable () -> Unit = { Text("必填，最多 255 字") }
}
