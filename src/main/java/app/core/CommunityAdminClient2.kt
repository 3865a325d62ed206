/*
 * Wraps the remote community admin API. Public methods check their arguments and then call
 * requestItem or requestPage, and both of those go through sendAdminRequest. That method attaches
 * the stored session token, requires an exact set of envelope fields and interprets the status.
 * Response parsing runs inside wrapErrors, so parsing exceptions become InvalidResponse, while
 * CancellationException is rethrown to keep coroutine cancellation intact. Single-item methods
 * also compare the returned id and type with the request, and an error code that mentions SESSION
 * or TOKEN clears the stored session.
 */
package app.core

import java.util.concurrent.CancellationException

class CommunityAdminClient2(
    private val remote: RemoteClient,
    private val sessionTokens: MuteCoordinator
) {
    /**
     * Report ids must be positive. A response that carries a different report id is rejected as
     * InvalidResponse instead of being returned.
     */
    suspend fun getReport(reportId: Int): CommunityAdminReport {
        validate(reportId > 0)
        val report = requestItem(
            "report_detail",
            mapOf("report_id" to reportId.toString()),
            ::readAdminReport
        )
        if (report.id != reportId) fail(FailureCode.InvalidResponse)
        return report
    }

    /**
     * Fixed page size of 20. A null state adds no state parameter, otherwise its value is merged
     * into the paging parameters.
     */
    suspend fun listReports(
        state: ReportState?,
        page: Int
    ): PageResult2<CommunityAdminReport> {
        return requestPage(
            "report_list",
            pageParams(page, 20) + (state?.let { mapOf("state" to it.value) } ?: emptyMap()),
            page,
            20,
            ::readAdminReport
        )
    }

    suspend fun listAudit(
        objectType: String,
        page: Int
    ): PageResult2<AuditRecord> {
        // An empty objectType means no filter. Otherwise only the five listed types pass, so
        // "user" fails with InvalidInput.
        validate(objectType.isEmpty() || objectType in setOf("topic", "post", "reply", "comment", "report"))
        val query = pageParams(page, 20) +
            (if (objectType.isEmpty()) emptyMap() else mapOf("object_type" to objectType)) +
            emptyMap<String, String>()
        return requestPage("audit", query, page, 20, ::readAudit)
    }

    /**
     * Keys must be exactly 64 lowercase hex characters. Passing notFoundAllowed lets a not_found
     * envelope through sendAdminRequest, and this method then returns null.
     */
    suspend fun findResultByKey(idempotencyKey: String): OperationResult? {
        validate(Regex("^[a-f0-9]{64}$").matches(idempotencyKey))
        val envelope = sendAdminRequest(
            "result",
            mapOf("idempotency_key" to idempotencyKey),
            setOf("status", "operation", "error_code"),
            notFoundAllowed = true
        )
        if (readString(envelope, "status") == "not_found") return null
        return wrapErrors { envelope.readObject { readOperationResult(it) } }
    }

    suspend fun getContent(
        objectType: ModerationObjectType,
        objectId: Int
    ): ModerationContent {
        validate(objectId > 0)
        val content = requestItem(
            "content_detail",
            mapOf("object_type" to objectType.wire, "object_id" to objectId.toString()),
            ::readContent
        )
        // Both the id and the type must echo the request, or the item is rejected.
        if (content.contentId != objectId || content.type != objectType) {
            fail(FailureCode.InvalidResponse)
        }
        return content
    }

    suspend fun listContents(
        filter: CommunityAdminContentFilter,
        page: Int,
        size: Int
    ): PageResult2<ModerationContent> {
        val query = filter.query
        val review = filter.reviewState
        val moderation = filter.moderationState
        // The 100-character limit applies to the untrimmed query. Review and moderation states
        // must be empty or names that find recognises.
        validate(
            query.length <= 100 &&
                (review.isEmpty() || ReviewState.find(review) != null) &&
                (moderation.isEmpty() || ModerationState.find(moderation) != null)
        )
        // filterValues drops empty entries. A query of "  " trims to "" and is not sent, and the
        // same holds for empty review or moderation states.
        val result = requestPage(
            "content_list",
            pageParams(page, size) + mapOf("object_type" to filter.type.wire) + mapOf(
                "query" to query.trim(),
                "review_state" to review,
                "moderation_state" to moderation
            ).filterValues { it.isNotEmpty() },
            page,
            size,
            ::readContent
        )
        // A single item of the wrong type fails the whole page with CMQ_CONTENT_TYPE.
        result.items.forEach { content ->
            if (content.type != filter.type) fail(FailureCode.InvalidResponse, "CMQ_CONTENT_TYPE")
        }
        return result
    }

    /**
     * The envelope must have exactly the status, item and error_code fields. A missing item makes
     * requireNotNull throw inside wrapErrors, which yields InvalidResponse.
     */
    private suspend fun <T> requestItem(
        endpoint: String,
        parameters: Map<String, String>,
        reader: (JsonElement) -> T
    ): T {
        val envelope = sendAdminRequest(
            endpoint,
            parameters,
            setOf("status", "item", "error_code"),
            notFoundAllowed = false
        )
        return wrapErrors { reader(requireNotNull(envelope["item"])) }
    }

    /**
     * The requested page and size are handed to readPage together with the envelope, which must
     * hold exactly the listed paging fields.
     */
    private suspend fun <T> requestPage(
        endpoint: String,
        parameters: Map<String, String>,
        page: Int,
        size: Int,
        reader: (JsonElement) -> T
    ): PageResult2<T> {
        val envelope = sendAdminRequest(
            endpoint,
            parameters,
            setOf("status", "items", "page", "size", "has_more", "error_code"),
            notFoundAllowed = false
        )
        return wrapErrors { readPage(envelope, page, size, reader) }
    }

    private suspend fun sendAdminRequest(
        endpoint: String,
        parameters: Map<String, String>,
        fields: Set<String>,
        notFoundAllowed: Boolean
    ): JsonObject {
        val sessionKey = "X-Community-Admin-Session"
        // Checks the header name against the allowed shape. With the constant above, this check
        // passes.
        if (!Regex("^X-Community-Admin-[A-Za-z0-9-]{1,60}$").matches(sessionKey)) fail(FailureCode.Unavailable)
        val session = sessionTokens.read().orEmpty()
        // A missing stored token becomes "" through orEmpty and fails with SessionRequired before
        // any network call is made.
        if (!Regex("^[a-f0-9]{64}$").matches(session)) fail(FailureCode.SessionRequired)
        val responseValue = try {
            remote.request(
                "apiv1/community_admin/$endpoint",
                parameters,
                mapOf(sessionKey to session)
            )
        } catch (error: Throwable) {
            // Rethrowing cancellation keeps a cancelled coroutine from being reported as a network
            // failure.
            if (error is CancellationException) throw error
            fail(FailureCode.Network)
        }
        val response = wrapErrors { exactObject(responseValue, fields) }
        val status = try {
            readString(response, "status")
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            // Forwards the RowFormatException detail when there is one, otherwise
            // CMQ_VALUE_CONTRACT.
            fail(FailureCode.InvalidResponse, (error as? RowFormatException)?.detail ?: "CMQ_VALUE_CONTRACT")
        }
        // Success needs both status "ok" and resultCode 1. For example, status "ok" with
        // resultCode 2 takes the error branch, and not_found with resultCode 1 passes only when
        // notFoundAllowed is set.
        if (status == "not_found" && responseValue.resultCode == 1) {
            if (!notFoundAllowed) fail(FailureCode.NotFound)
        } else if (status != "ok" || responseValue.resultCode != 1) {
            val errorCode = try {
                readString(response, "error_code")
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                fail(FailureCode.InvalidResponse, (error as? RowFormatException)?.detail ?: "CMQ_VALUE_CONTRACT")
            }
            // A rejected session or token invalidates the stored admin session
            if (errorCode.contains("SESSION") || errorCode.contains("TOKEN")) {
                sessionTokens.clear()
                fail(FailureCode.SessionRequired)
            }
            // Any error code that is not about the session or token is reported as Rejected.
            fail(FailureCode.Rejected)
        }
        return response
    }

    companion object {
        /**
         * Matches substrings without regard to case, so keys such as "accessToken" or "homePhone"
         * count as sensitive.
         */
        val SENSITIVE_KEY_PATTERN =
            Regex(
                "token|password|cookie|secret|authorization|contact|telephone|phone",
                RegexOption.IGNORE_CASE
            )

        /**
         * Recurses through nested objects and arrays and returns true at the first matching key at
         * any depth. Primitives and JSON null give false.
         */
        fun containsSensitiveField(value: JsonElement): Boolean {
            return when (value) {
                is JsonObject -> value.any { (key, child) ->
                    SENSITIVE_KEY_PATTERN.containsMatchIn(key) || containsSensitiveField(child)
                }

                is JsonArray -> value.any(::containsSensitiveField)
                else -> false
            }
        }

        /**
         * Funnels parsing failures into InvalidResponse while letting coroutine cancellation
         * propagate unchanged.
         */
        fun <T> wrapErrors(block: () -> T): T {
            return try {
                block()
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                fail(FailureCode.InvalidResponse, (error as? RowFormatException)?.detail ?: "CMQ_VALUE_CONTRACT")
            }
        }

        fun pageParams(page: Int, size: Int): Map<String, String> {
            // Both ranges are inclusive, so page 0 or size 101 fails with InvalidInput.
            validate(page in 1..10000 && size in 1..100)
            return mapOf("page" to page.toString(), "size" to size.toString())
        }

        fun validate(condition: Boolean) {
            if (!condition) fail(FailureCode.InvalidInput)
        }
    }
}
