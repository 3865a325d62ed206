/*
 * DialogRequest carrying one CacheKey2 row, compared by value as a data class.
 */
package app.core

data class OpenDetail(val row: CacheKey2) : DialogRequest
