package app.core

/** HTTP/2 error codes (RFC 7540, section 7). */
typealias ErrorCode = okhttp3.internal.http2.ErrorCode
