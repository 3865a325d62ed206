package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The backend's reply envelope `{code, message|msg, data}`; `code == 1` is success. */
data class ApiResponse(val code: Int, val message: String, val data: JsonElement?) {
    val msg: String get() = message
}

/** A refused request; [userMessage] (also read as [displayMessage]) is the text shown to the user. */
class ApiException(message: String, val code: Int = 0) : Exception(message) {
    val userMessage: String = message
    val displayMessage: String get() = userMessage
}

typealias ApiException4 = ApiException

/** One file of a multipart upload: the part's field name, the file name, its MIME type and bytes. */
class MultipartPart(val name: String, val filename: String, val contentType: String, val content: ByteArray)

/**
 * Posts form parameters to `baseUrl + path` and reads the JSON envelope. The base URL comes from the
 * settings on every request, so it can be pointed elsewhere while the app runs.
 */
class ApiClient(
    private val baseUrl: suspend () -> String,
    private val userToken: suspend () -> String,
    private val sessionToken: () -> String? = { null },
    val httpClient: OkHttpClient = OkHttpClient(),
    /** Told (token, server message) when a request made with a user token gets code -1: the session ended. */
    private val onSessionInvalid: suspend (String, String) -> Unit = { _, _ -> },
) {
    suspend fun requestWithoutParams(path: String): ApiResponse = requestWithParams(path, emptyMap())

    suspend fun request(path: String, params: Map<String, String> = emptyMap()): ApiResponse =
        requestWithParams(path, params)

    suspend fun requestWithParams(path: String, params: Map<String, String>): ApiResponse =
        post(path, FormBody.Builder().apply { params.forEach { (key, value) -> add(key, value) } }.build())

    /** Posts the form fields and the files as multipart/form-data. */
    suspend fun requestWithFiles(path: String, params: Map<String, String>, files: List<MultipartPart>): ApiResponse =
        post(
            path,
            MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                params.forEach { (key, value) -> addFormDataPart(key, value) }
                files.forEach { addFormDataPart(it.name, it.filename, it.content.toRequestBody(it.contentType.toMediaTypeOrNull())) }
            }.build(),
        )

    suspend fun requestMultipart(apiPath: String, data: Map<String, String>, file: MultipartPart): ApiResponse =
        requestWithFiles(apiPath, data, listOf(file))

    /** Posts [body] as is, with [headers] added (the app-access session token too, once there is one). */
    suspend fun post(path: String, body: RequestBody, headers: Map<String, String> = emptyMap()): ApiResponse {
        val token = userToken()
        val request = Request.Builder().url(baseUrl() + path).post(body)
            .apply { if (token.isNotBlank()) header("X-User-Token", token) }
            .apply { sessionToken()?.let { header("X-Session-Token", it) } }
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .build()
        val reply = withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw ApiException("网络请求失败（${response.code}）")
                parse(response.body?.string().orEmpty())
            }
        }
        if (reply.code == -1 && token.isNotBlank()) onSessionInvalid(token, reply.message)
        return reply
    }

    private fun parse(body: String): ApiResponse {
        val root = runCatching { Json.parseToJsonElement(body) as? JsonObject }.getOrNull()
            ?: throw ApiException("服务器返回格式不正确")
        val message = (root["message"] ?: root["msg"]) as? JsonPrimitive
        return ApiResponse(
            code = (root["code"] as? JsonPrimitive)?.let { it.intOrNull ?: it.contentOrNull?.toIntOrNull() } ?: 0,
            message = message?.contentOrNull.orEmpty(),
            data = root["data"]?.takeUnless { it is JsonNull },
        )
    }
}
