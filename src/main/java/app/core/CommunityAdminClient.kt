/*
 * Obtains an admin permission record for the stored session, then sends moderation operations and
 * admin-account actions to the community admin endpoints, each carrying the session token in the
 * X-Community-Admin-Session header. The record that fetchPermissions returns is meant to be passed
 * into performOperation, which checks that record's expiry, permissions and session digest before
 * it sends anything. performOperation validates every argument locally, posts a form, and then
 * checks the response's key set, its status and version, and the fields it echoes against the
 * request. The shared sessionTokens store is read on every call and cleared whenever the server
 * refuses the session.
 */
package app.core

import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * sessionExpiry, when non-null, takes over fetchPermissions entirely, so neither the token nor the
 * network is used on that path.
 */
class CommunityAdminClient(
    private val remote: RemoteClient,
    private val sessionTokens: MuteCoordinator,
    private val sessionExpiry: MuteCoordinator?,
) {
    /**
     * Turns every failure into NoSession rather than throwing: unavailable routes, a malformed
     * token or request id, a network error, or a response of the wrong shape. Only a cancellation
     * propagates.
     */
    suspend fun fetchPermissions(now: Long, requestId: String): AdminRecord {
        if (!CommunityAdminRoutes.isAvailable()) return NoSession
        if (sessionExpiry != null) return sessionExpiry.loadRecord(now)
        val sessionToken = sessionTokens.read()?.trim().orEmpty()
        // A request id that fails the pattern returns NoSession but keeps the token. Only a
        // non-empty token that fails the 64-hex pattern is cleared, so an absent token leaves the
        // store untouched.
        if (!sessionToken.matches(sessionTokenPattern) || !requestId.matches(requestIdPattern)) {
            if (sessionToken.isNotEmpty() && !sessionToken.matches(sessionTokenPattern)) sessionTokens.clear()
            return NoSession
        }
        val response = runCatching {
            remote.post(
                path = "apiv1/community_admin/permissions",
                form = linkedMapOf("request_id" to requestId),
                headers = mapOf("X-Community-Admin-Session" to sessionToken),
            )
        }.getOrElse {
            // Rethrowing keeps coroutine cancellation working instead of turning it into an
            // ordinary NoSession result.
            if (it is CancellationException) throw it
            return NoSession
        }
        val payload = response.body as? JsonObject ?: return NoSession
        // The key set must equal exactly the seven keys in sessionResponseKeys, so one extra or
        // missing key rejects the whole response.
        if (payload.containsSensitiveKey() || payload.keys != sessionResponseKeys) return NoSession
        // Any version other than 1, or any status other than "authorized", ends here, and the
        // token is cleared only for the session-related error codes.
        if (response.version != 1 || payload.text("status") != "authorized") {
            val errorCode = payload.text("error_code").orEmpty()
            if (errorCode.startsWith("COMMUNITY_ADMIN_SESSION_") ||
                errorCode == "COMMUNITY_ADMIN_OPAQUE_SESSION_TOKEN_INVALID"
            ) {
                sessionTokens.clear()
            }
            return NoSession
        }
        // requireNotNull cannot fail here, because the exact key-set check above guarantees that
        // all five session fields are present. status and error_code are dropped before mapping.
        val sessionSource = JsonObject(sessionFields.associateWith { requireNotNull(payload[it]) })
        // SessionResponseRules decides, using now, whether the session is accepted, and a Rejected
        // result becomes NoSession.
        val session = when (val result = SessionResponseRules.map(sessionSource, now)) {
            is SessionMappingResult.Authorized -> result.session
            is SessionMappingResult.Rejected -> return NoSession
        }
        return ActionPermissions.createRecord(session, now)
    }

    suspend fun performOperation(
        record: AdminRecord,
        requestedPermission: AdminPermission,
        objectType: String,
        objectID: Int,
        expectedCurrentState: String,
        nextState: String,
        expectedStateVersion: Int,
        reason: String,
        requestId: String,
        idempotencyKey: String,
        now: Long,
        validationSplit: ActionSet? = null,
        relatedTarget: ReportDeleteTarget? = null,
    ): OperationResult {
        // Checks run cheapest first and purely local, so no request is sent unless every argument
        // passes, and each failure throws CommunityAdminException with a specific code.
        if (!CommunityAdminRoutes.isAvailable()) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_CAPABILITY_UNAVAILABLE",
                "COMMUNITY_ADMIN_CAPABILITY_UNAVAILABLE",
            )
        }
        // Only an AdminAccess record carries the expiry, admin id and session digest that the
        // later checks need, so NoSession or any other record type is refused here.
        val access = record as? AdminAccess ?: throw CommunityAdminException(
            "COMMUNITY_ADMIN_CAPABILITY_UNAVAILABLE",
            "COMMUNITY_ADMIN_CAPABILITY_UNAVAILABLE",
        )
        // An expiry equal to now already counts as expired: with expiresAtEpochSeconds 1000 and
        // now 1000, this throws.
        if (access.expiresAtEpochSeconds <= now) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_SESSION_EXPIRED",
                "COMMUNITY_ADMIN_SESSION_EXPIRED",
            )
        }
        if (!ActionPermissions.allows(record, requestedPermission)) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_PERMISSION_DENIED",
                "COMMUNITY_ADMIN_PERMISSION_DENIED",
            )
        }
        // Maps each permission to the object types it may act on. Any permission not listed gets
        // an empty set, so it always fails the check that follows.
        val permissionObjectTypes = when (requestedPermission) {
            AdminPermission.ReviewReport -> setOf("report")
            AdminPermission.HideTopic,
            AdminPermission.DeletePost,
            AdminPermission.HideComment,
            AdminPermission.RestoreObject,
            AdminPermission.MuteUser -> setOf("topic", "post", "comment", "reply")
            else -> emptySet()
        }
        if (objectType !in permissionObjectTypes) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OBJECT_TYPE_INVALID",
                "COMMUNITY_ADMIN_OBJECT_TYPE_INVALID",
            )
        }
        // A review that ends in "target_deleted" also deletes the reported object, so it must
        // arrive with a relatedTarget.
        val reviewDeletionTarget = requestedPermission == AdminPermission.ReviewReport &&
            objectType == "report" && nextState == "target_deleted"
        // Branch order matters. A review must start from "pending"; a deletion review needs
        // relatedTarget.isDeleted true; a relatedTarget on anything else is refused. Only after
        // those checks are other reviews limited to handled, ignored or duplicate, so
        // "target_deleted" never reaches that set.
        val validState = when {
            requestedPermission == AdminPermission.ReviewReport &&
                expectedCurrentState != "pending" -> false
            reviewDeletionTarget -> relatedTarget?.isDeleted == true
            relatedTarget != null -> false
            requestedPermission == AdminPermission.ReviewReport &&
                nextState !in setOf("handled", "ignored", "duplicate") -> false
            else -> true
        }
        if (!validState) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_STATE_INVALID",
                "COMMUNITY_ADMIN_OPERATION_STATE_INVALID",
            )
        }
        // Deleting the target through a report review also requires the DeletePost permission, on
        // top of ReviewReport.
        if (reviewDeletionTarget && !ActionPermissions.allows(record, AdminPermission.DeletePost)) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_PERMISSION_DENIED",
                "COMMUNITY_ADMIN_PERMISSION_DENIED",
            )
        }
        // Ids must be positive and state versions start at 1, so zero or negative values never
        // reach the server.
        if (objectID <= 0 || expectedStateVersion < 1) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_FIELDS_INVALID",
                "COMMUNITY_ADMIN_OPERATION_FIELDS_INVALID",
            )
        }
        // With a validationSplit, the expected state must match its current state and nextState
        // must match the target for this permission. Any exception inside counts as a mismatch.
        // Without one, the only rule is that the two states differ.
        val statesHaveMatchingPermission = if (validationSplit != null) {
            runCatching {
                validationSplit.currentState() == expectedCurrentState &&
                    validationSplit.stateFor(requestedPermission).target() == nextState
            }.getOrDefault(false)
        } else {
            expectedCurrentState != nextState
        }
        if (!expectedCurrentState.matches(operationStatePattern) ||
            !nextState.matches(operationStatePattern) ||
            !statesHaveMatchingPermission
        ) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_STATE_INVALID",
                "COMMUNITY_ADMIN_OPERATION_STATE_INVALID",
            )
        }
        // The reason is trimmed first and must be 1 to 255 characters long after trimming, and the
        // trimmed text is what gets sent.
        val trimmedReason = reason.trim()
        if (trimmedReason.isEmpty() || trimmedReason.length > 255) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_REASON_INVALID",
                "COMMUNITY_ADMIN_REASON_INVALID",
            )
        }
        if (!requestId.matches(requestIdPattern) || !idempotencyKey.matches(sha256HexPattern)) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_ID_INVALID",
                "COMMUNITY_ADMIN_OPERATION_ID_INVALID",
            )
        }
        // The token is read again at send time, so a token cleared or replaced since
        // fetchPermissions is caught here.
        val sessionToken = sessionTokens.read()?.trim().orEmpty()
        if (!sessionToken.matches(sessionTokenPattern)) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_SESSION_TOKEN_REQUIRED",
                "COMMUNITY_ADMIN_SESSION_TOKEN_REQUIRED",
            )
        }
        // A record with a session digest is bound to the token it was issued for, so if the stored
        // token has since changed, hashing it through ComicStateParser.hashSession no longer
        // matches and the operation is refused.
        if (access.sessionDigest != null && access.sessionDigest != ComicStateParser.hashSession(sessionToken)) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_SESSION_IDENTITY_CHANGED",
                "COMMUNITY_ADMIN_SESSION_IDENTITY_CHANGED",
            )
        }
        // linkedMapOf keeps the fields in insertion order, and the four related_ fields are
        // appended only when a relatedTarget is given.
        val form = linkedMapOf(
            "request_id" to requestId,
            "permission_key" to requestedPermission.key,
            "object_type" to objectType,
            "object_id" to objectID.toString(),
            "expected_current_state" to expectedCurrentState,
            "next_state" to nextState,
            "expected_state_version" to expectedStateVersion.toString(),
            "reason" to trimmedReason,
            "confirmation" to "true",
            "idempotency_key" to idempotencyKey,
        ) + (relatedTarget?.let {
            mapOf(
                "related_object_type" to it.objectType,
                "related_object_id" to it.objectId.toString(),
                "related_expected_current_state" to it.expectedState,
                "related_expected_state_version" to it.expectedVersion.toString(),
            )
        } ?: emptyMap())
        val response = try {
            remote.post(
                path = "apiv1/community_admin/operation",
                form = form,
                headers = mapOf("X-Community-Admin-Session" to sessionToken),
            )
        } catch (e: Throwable) {
            // Cancellation propagates unchanged, and every other transport failure becomes a
            // network error whose text is the exception message or a fixed fallback.
            if (e is CancellationException) throw e
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_NETWORK_UNAVAILABLE",
                e.message ?: "管理员操作网络不可用",
            )
        }
        val payload = response.body as? JsonObject ?: throw CommunityAdminException(
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
        )
        // The key scan descends into nested objects and arrays, so a credential-like key at any
        // depth rejects the response.
        if (payload.containsSensitiveKey()) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            )
        }
        // All ten operation keys must be present, and review_state and moderation_state are the
        // only extra keys allowed.
        if (!payload.keys.containsAll(operationResponseKeys) ||
            (payload.keys - operationResponseKeys - setOf("review_state", "moderation_state")).isNotEmpty()
        ) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            )
        }
        val legacyVersion = response.version
        val status = payload.text("status") ?: throw CommunityAdminException(
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
        )
        // Status must be one of four values, and the response version must be 0 or 1 before it is
        // cross-checked below.
        if (status !in operationStatuses || legacyVersion !in setOf(0, 1)) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            )
        }
        val confirmedPermission = payload.text("permission_key")
        val confirmedObjectType = payload.text("object_type")
        val confirmedObjectID = (payload["object_id"] as? JsonPrimitive)?.intOrNull
        // The server must echo the same permission, object type and numeric object id. An id sent
        // as a non-integer string yields null and counts as a mismatch.
        if (confirmedPermission != requestedPermission.key ||
            confirmedObjectType != objectType ||
            confirmedObjectID == null ||
            confirmedObjectID != objectID
        ) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_MISMATCH",
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_MISMATCH",
            )
        }
        val confirmedState = payload.text("state") ?: throw CommunityAdminException(
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
        )
        val stateVersion = (payload["state_version"] as? JsonPrimitive)?.intOrNull ?: throw CommunityAdminException(
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
        )
        val idempotent = (payload["idempotent"] as? JsonPrimitive)?.booleanOrNull ?: throw CommunityAdminException(
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
        )
        // The version must agree with the status: applied or idempotent require 1, rejected or
        // conflict require 0. A "conflict" with version 1 throws. The idempotent flag must be
        // false for applied and true for idempotent.
        val acknowledgedVersion = if (status == "applied" || status == "idempotent") 1 else 0
        if (legacyVersion != acknowledgedVersion ||
            (status == "applied" && idempotent) ||
            (status == "idempotent" && !idempotent)
        ) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            )
        }
        // admin_id, audit_id and error_code fall back to empty strings when absent or null, which
        // the checks below rely on.
        val result = OperationResult(
            status = status,
            adminID = payload.text("admin_id").orEmpty(),
            permissionKey = confirmedPermission,
            objectType = confirmedObjectType,
            objectID = confirmedObjectID,
            state = confirmedState,
            stateVersion = stateVersion,
            auditID = payload.text("audit_id").orEmpty(),
            idempotent = idempotent,
            errorCode = payload.text("error_code").orEmpty(),
            reviewState = ModerationRows.parseReviewState(payload),
        )
        // A success must land exactly on nextState, with a version of at least 1, a non-blank
        // audit id and no error code. Rejected and conflict results skip this check.
        if (status in setOf("applied", "idempotent") &&
            (confirmedState != nextState || stateVersion < 1 || result.auditID.isBlank() || result.errorCode.isNotEmpty())
        ) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
                "COMMUNITY_ADMIN_OPERATION_RESPONSE_INVALID",
            )
        }
        // A blank admin id is accepted, but a non-blank one must match the id the record was
        // issued to.
        if (result.adminID.isNotBlank() && result.adminID != access.adminId) {
            throw CommunityAdminException(
                "COMMUNITY_ADMIN_ADMIN_ID_MISMATCH",
                "COMMUNITY_ADMIN_ADMIN_ID_MISMATCH",
            )
        }
        // Rejected and conflict results are returned rather than thrown, but a session-related
        // rejection first clears the stored token so that later calls need a new session.
        if (status == "rejected" &&
            (
                result.errorCode.startsWith("COMMUNITY_ADMIN_SESSION_") ||
                    result.errorCode == "COMMUNITY_ADMIN_OPAQUE_SESSION_TOKEN_INVALID"
                )
        ) {
            sessionTokens.clear()
        }
        return result
    }

    /**
     * Sends one admin-account action (search, assign, freeze...) under the admin session; a refusal
     * throws with the server's error code, a session refusal also drops the stored session.
     */
    suspend fun accountAction(action: String, fields: Map<String, String>): JsonObject {
        val sessionToken = sessionTokens.read()?.trim().orEmpty()
        if (!sessionToken.matches(sessionTokenPattern)) {
            throw CommunityAdminException("COMMUNITY_ADMIN_SESSION_TOKEN_REQUIRED", "COMMUNITY_ADMIN_SESSION_TOKEN_REQUIRED")
        }
        val response = try {
            // The action string goes straight into the path, and fields are posted unchanged.
            remote.post("apiv1/community_admin/account/$action", fields, mapOf("X-Community-Admin-Session" to sessionToken))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            throw CommunityAdminException("COMMUNITY_ADMIN_NETWORK_UNAVAILABLE", e.message ?: "管理员操作网络不可用")
        }
        val payload = response.body as? JsonObject
        // Any version other than 1, or a body that is not an object, throws with the server's
        // error code if there is one. Otherwise the payload is returned as it arrived.
        if (response.version != 1 || payload == null) {
            val code = payload?.text("error_code").orEmpty().ifEmpty { "COMMUNITY_ADMIN_ACCOUNT_ACTION_REJECTED" }
            if (code.startsWith("COMMUNITY_ADMIN_SESSION_") ||
                code == "COMMUNITY_ADMIN_OPAQUE_SESSION_TOKEN_INVALID"
            ) {
                sessionTokens.clear()
            }
            throw CommunityAdminException(code, code)
        }
        return payload
    }

    /**
     * Holds the key sets and patterns that both request building and response checks depend on.
     */
    private companion object {
        val sessionFields = setOf(
            "identity_kind",
            "verified_by_server",
            "admin_id",
            "permission_keys",
            "expires_at_epoch_seconds",
        )
        /**
         * Seven keys: the five session fields plus status and error_code, which fetchPermissions
         * requires exactly.
         */
        val sessionResponseKeys = sessionFields + setOf("status", "error_code")
        val operationResponseKeys = setOf(
            "status",
            "admin_id",
            "permission_key",
            "object_type",
            "object_id",
            "state",
            "state_version",
            "audit_id",
            "idempotent",
            "error_code",
        )
        val operationStatuses = setOf("applied", "idempotent", "rejected", "conflict")
        /**
         * Request ids are 1 to 128 characters drawn from letters, digits, dot, underscore, colon
         * and hyphen.
         */
        val requestIdPattern = Regex("^[A-Za-z0-9._:-]{1,128}$")
        val sha256HexPattern = Regex("^[a-f0-9]{64}$")
        /**
         * Session tokens must be exactly 64 lowercase hex characters, the same form as idempotency
         * keys.
         */
        val sessionTokenPattern = Regex("^[a-f0-9]{64}$")
        /**
         * State names start with a lowercase letter and are at most 64 characters, for example
         * "pending" or "target_deleted".
         */
        val operationStatePattern = Regex("^[a-z][a-z0-9_]{0,63}$")
        /**
         * A case-insensitive substring match, so a key such as "csrf_Token" or "private-key" is
         * caught anywhere in the name.
         */
        val sensitiveKeyPattern = Regex(
            "token|password|secret|cookie|authorization|private[_-]?key|signature",
            RegexOption.IGNORE_CASE,
        )
        val secureRandom = SecureRandom()
        val hexDigits = "0123456789abcdef".toCharArray()

        // Looks through nested objects and arrays for keys that look like credentials.
        fun JsonElement.containsSensitiveKey(): Boolean = when (this) {
            is JsonObject -> any { (key, value) ->
                sensitiveKeyPattern.containsMatchIn(key) || value.containsSensitiveKey()
            }
            is JsonArray -> any { it.containsSensitiveKey() }
            else -> false
        }

        /**
         * Returns null for a missing key, a nested object or array, or JSON null, and otherwise
         * returns the trimmed content, so " applied " compares equal to "applied".
         */
        fun JsonObject.text(key: String): String? =
            (this[key] as? JsonPrimitive)?.contentOrNull?.trim()
    }
}
