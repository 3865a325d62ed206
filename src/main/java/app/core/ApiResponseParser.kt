package app.core

val parser: JsonParser = createJsonParser { ignoreUnknownKeys = true }

@Throws(ApiException::class)
fun parseResponse(body: String): JsonObject {
    if (body.isBlank()) throw ApiException("EMPTY_RESPONSE")
    val root = runCatching { parser.parse(body).asObject() }
        .getOrElse { throw ApiException("INVALID_RESPONSE_JSON") }
    val code = root["code"]?.asPrimitive()?.toIntOrNull()
        ?: throw ApiException("MISSING_RESPONSE_CODE")
    // Any code other than 1 fails, with the code kept in the error.
    if (code != 1) throw ApiException("SERVER_CODE_$code")
    // A missing "data" key and a non-object value both end as INVALID_RESPONSE_DATA.
    return root["data"]?.runCatching { asObject() }?.getOrNull()
        ?: throw ApiException("INVALID_RESPONSE_DATA")
}
