package app.core

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.core.ForumApi.Companion.getOptionalString

/** Login or register: the one form serves both. */
enum class LoginAction { Login, Register }

/** A captcha to solve: its id goes back with the typed code; [expiresAt] in epoch ms. */
data class Captcha(val id: String, val image: ImageBitmap?, val expiresAt: Long)

/** The account a login produced: its user token and id. */
data class LoginResult(val token: String, val userId: String)

/** A refusal from the account server, carrying the message to show. */
class AuthException(override val message: String) : Exception(message)

/** The account endpoints: user/captcha, user/register, user/login. */
class AuthRepository(private val apiClient: ApiClient) {
    suspend fun loadCaptcha(): Captcha {
        val response = apiClient.requestWithoutParams("user/captcha")
        if (response.code != 1) throw AuthException(response.message.ifBlank { "验证码加载失败" })
        val data = response.data as? JsonObject ?: throw AuthException("验证码数据格式不正确")
        // The image comes as a data URL or plain base64 PNG.
        val bytes = Base64.decode(data.getOptionalString("image").substringAfter("base64,"), Base64.DEFAULT)
        return Captcha(
            id = data.getOptionalString("captcha_id"),
            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap(),
            expiresAt = data.getOptionalString("expires_at").toLongOrNull() ?: 0L,
        )
    }

    /** Registers the account; returns the server's message. */
    suspend fun register(account: String, password: String, captchaId: String, captchaCode: String): String {
        val response = apiClient.request("user/register", credentials(account, password, captchaId, captchaCode))
        if (response.code != 1) throw AuthException(response.message.ifBlank { "注册失败" })
        return response.message.ifBlank { "注册成功" }
    }

    suspend fun login(account: String, password: String, captchaId: String, captchaCode: String): LoginResult {
        val response = apiClient.request("user/login", credentials(account, password, captchaId, captchaCode))
        if (response.code != 1) throw AuthException(response.message.ifBlank { "登录失败" })
        val data = response.data as? JsonObject ?: throw AuthException("登录数据格式不正确")
        val token = data.getOptionalString("token").ifBlank { throw AuthException("登录数据格式不正确") }
        return LoginResult(token, data.getOptionalString("id"))
    }

    private fun credentials(account: String, password: String, captchaId: String, captchaCode: String) = mapOf(
        "username" to account,
        "password" to password,
        "captcha_id" to captchaId,
        "captcha_code" to captchaCode,
    )
}
