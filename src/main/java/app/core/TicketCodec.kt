/*
 * Converts shelf items to and from JSON. parse accepts a single entry object and returns null
 * unless its field names match keys exactly and every number and the phase can be read. readLong
 * and readString read fields leniently for parse. serialize wraps the items, sorted by map key, in
 * an envelope with a schemaVersion, and writes each entry with the same field names that parse
 * expects.
 */
package app.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

object TicketCodec {
    val json = Json { ignoreUnknownKeys = true }
    val keys = setOf(
        "comicId", "ticket", "clientIdempotencyKey", "phase",
        "expiresAtEpochSeconds", "ownerSessionVersion",
        "ownerSessionFingerprint", "updatedAtEpochSeconds"
    )

    /**
     * An unreadable number or a phase that is not a TicketState name makes the whole entry null,
     * while string fields turn JSON null into empty text.
     */
    fun parse(root: JsonObject): ShelfItem? {
        // Exact set equality means one missing or one extra field, such as an added schemaVersion,
        // rejects the entry.
        if (root.keys != keys) return null
        return ShelfItem(
            comicId = root.readLong("comicId") ?: return null,
            ticketToken = root.readString("ticket"),
            idempotencyKey = root.readString("clientIdempotencyKey"),
            state = runCatching { TicketState.valueOf(root.readString("phase")) }.getOrNull()
                ?: return null,
            ticketId = root.readLong("expiresAtEpochSeconds") ?: return null,
            ownerSessionVersion = root.readLong("ownerSessionVersion") ?: return null,
            ownerSessionFingerprint = root.readString("ownerSessionFingerprint"),
            updatedAtSeconds = root.readLong("updatedAtEpochSeconds") ?: return null
        )
    }

    // Falls back to parsing the value's text when it is not a numeric primitive.
    fun JsonObject.readLong(key: String): Long? =
        (get(key) as? JsonPrimitive)?.longOrNull ?: readString(key).toLongOrNull()

    /**
     * Objects, arrays, JSON null and absent keys all yield empty text, never null.
     */
    fun JsonObject.readString(key: String): String =
        (get(key) as? JsonPrimitive)?.contentOrNull.orEmpty()

    /**
     * Items are ordered by map key rather than comicId, and the keys themselves are not written;
     * for example, keys "b" and "a" write a's item first.
     */
    fun serialize(entries: Map<String, ShelfItem>): String = JsonObject(
        linkedMapOf(
            "schemaVersion" to JsonPrimitive(1),
            "entries" to JsonArray(entries.toSortedMap().values.map { item ->
                JsonObject(linkedMapOf(
                    "comicId" to JsonPrimitive(item.comicId),
                    "ticket" to JsonPrimitive(item.ticketToken),
                    "clientIdempotencyKey" to JsonPrimitive(item.idempotencyKey),
                    "phase" to JsonPrimitive(item.state.name),
                    "expiresAtEpochSeconds" to JsonPrimitive(item.ticketId),
                    "ownerSessionVersion" to JsonPrimitive(item.ownerSessionVersion),
                    "ownerSessionFingerprint" to JsonPrimitive(item.ownerSessionFingerprint),
                    "updatedAtEpochSeconds" to JsonPrimitive(item.updatedAtSeconds)
                ))
            })
        )
    ).toString()

}
