/*
 * Holds one user's profile as plain values: identifiers, image URLs, nickname, intro and three
 * integer fields.
 */
package app.core

data class UserProfile2(
    val id: String,
    val shortId: String,
    val avatarUrl: String,
    val backgroundUrl: String,
    val nickname: String,
    val intro: String,
    val sex: Int,
    val infoProgress: Int,
    val infoCoin: Int
)
