package app.core

/**
 * 不支持的情况，附带说明信息。
 */
data class Unsupported(val message: String)
