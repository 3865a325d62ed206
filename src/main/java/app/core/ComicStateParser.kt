package app.core

import java.security.MessageDigest
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object ComicStateParser {
    /** The label of a "state" value, number or text; "" when missing or unknown. */
    fun parse(element: JsonElement?): String =
        ComicState.fromValue((element as? JsonPrimitive)?.contentOrNull.orEmpty()).label

    /** SHA-256 of an admin session token, lower-case hex. */
    fun hashSession(token: String): String =
        MessageDigest.getInstance("SHA-256").digest(token.toByteArray()).joinToString("") { "%02x".format(it) }

    /** SHA-256 of the signed-in account's session, lower-case hex: what an admin session is bound to. */
    fun ownerFingerprint(owner: AccountSnapshot): String = hashSession("${owner.session.userToken}\n${owner.session.sessionToken}")
}
