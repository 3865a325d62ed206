package app.core

/** A refusal of the account API, with the message the server gave. */
class AccountApiException(val displayMessage: String) : RuntimeException(displayMessage)

/** The signed-in account's security summary (user/security). */
data class SecurityRepository(
    val userId: String,
    val username: String,
    val sessionCount: Int,
    val lastLoginAt: String,
)

/** The account endpoints behind the security screen. */
class AccountRepository(private val apiClient: ApiClient, val sessions: SessionStore) {
    /** The signed-in account's stored session. */
    suspend fun currentSession(): Request2 = sessions.readSession()

    suspend fun getSecurityInfo(): SecurityRepository {
        val response = apiClient.requestWithoutParams("user/security")
        if (response.code != 1) throw AccountApiException(response.message.ifBlank { "账号安全信息加载失败" })
        val data = response.data as? JsonObject ?: throw AccountApiException("账号安全信息为空")
        fun text(key: String) = (data[key] as? JsonPrimitive)?.asStringOrNull().orEmpty()
        return SecurityRepository(
            userId = text("id"),
            username = text("username"),
            sessionCount = text("session_num").toIntOrNull() ?: 0,
            lastLoginAt = text("login_time"),
        )
    }
}
