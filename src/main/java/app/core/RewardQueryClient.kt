/*
 * Queries a reward download ticket, sending the caller's request options with the call.
 */
package app.core

class RewardQueryClient(private val apiClient: ApiClient) : RewardQuery {
    override suspend fun query(ticket: String, fingerprint: Request): ApiResponse =
        apiClient.requestWithOptions(
            path = "reward/download_query",
            params = mapOf("ticket" to ticket),
            options = fingerprint,
        )
}
