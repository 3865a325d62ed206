package app.core

class ForumApi(
    val apiClient: ApiClient,
    // Not stored; every variant keeps the same client.
    variant: Int
) {
    companion object {
        // Text that is blank or starts with "[lang:" is replaced by the default.
        fun String.trimmedTextOrDefault(default: String): String {
            val trimmed = trim()
            return if (trimmed.isBlank() || trimmed.startsWith("[lang:")) default else trimmed
        }

        fun String.textOrDefault(default: String): String {
            // Unlike trimmedTextOrDefault, the "[lang:" check runs before trimming, so "
            // [lang:x]" is kept as "[lang:x]" rather than replaced.
            return if (isBlank() || startsWith("[lang:")) default else this.trim()
        }

        fun JsonObject.getStringField(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        fun JsonObject.getStringOrEmpty(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        fun JsonObject.getTextField(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        fun JsonObject.getTrimmedString(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull()?.trim() ?: ""
        }

        fun JsonObject.getTrimmedField(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull()?.trim() ?: ""
        }

        fun JsonObject.getTrimmedValue(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull()?.trim() ?: ""
        }

        fun JsonObject.getValueString(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        fun JsonObject.getOptionalString(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        /**
         * A blank or missing field yields "0"; text that does not parse as a number is returned
         * unchanged. Whole values drop the fraction, so " 12.0 " gives "12" while "12.50" stays
         * "12.50". Whole values beyond the Long range are clamped by toLong().
         */
        fun JsonObject.getNormalizedNumber(key: String): String {
            val value = getTrimmedValue(key).ifBlank { return "0" }
            val number = value.toDoubleOrNull() ?: return value
            return if (number % 1.0 == 0.0) {
                number.toLong().toString()
            } else {
                value
            }
        }

        fun JsonObject.getNormalizedOptionalNumber(key: String): String {
            val value = getOptionalString(key).ifBlank { return "0" }
            val number = value.toDoubleOrNull() ?: return value
            return if (number % 1.0 == 0.0) {
                number.toLong().toString()
            } else {
                value
            }
        }

        /**
         * Returns null when "id" is missing or blank, so callers can use mapNotNull to skip broken
         * entries. Missing fields elsewhere default to "", 0 or false.
         */
        fun parseComment(obj: JsonObject): CommunityPost? {
            val id = obj.getTextField("id")
            if (id.isBlank()) return null
            return CommunityPost(
                id = id,
                did = obj.getTextField("did"),
                uid = obj.getTextField("uid"),
                text = obj.getTextField("text"),
                zanNum = obj.getIntValue("zan_num"),
                addTime = obj.getTextField("addtime"),
                nickname = obj.getTextField("nickname"),
                upic = obj.getTextField("upic"),
                isZan = isTrueValue(obj["is_zan"]),
                isDel = isTrueValue(obj["is_del"]),
                isAdmin = isTrueValue(obj["is_admin"]),
                postNum = obj.getIntValue("post_num"),
                commentNum = obj.getIntValue("comment_num"),
                pics = parseStringList(obj["pics"]),
                comics = (obj["comic"].asArrayOrEmpty().mapNotNull { el -> (el as? JsonObject)?.let { parseComic(it) } }),
                bookCount = obj["book"].asArrayOrEmpty().size,
                listenCount = obj["listen"].asArrayOrEmpty().size,
                bname = obj.getTextField("bname")
            )
        }

        /**
         * Unlike getIntValue, decimal strings such as "2.5" are not accepted here and yield 0.
         */
        fun JsonObject.getInt(key: String): Int {
            val element = this[key] ?: return 0
            return when (element) {
                is JsonPrimitive -> {
                    element.asIntOrNull()
                        ?: element.asStringOrNull()?.toIntOrNull()
                        ?: 0
                }
                else -> 0
            }
        }

        fun parseComic(obj: JsonObject): ComicSummary? {
            // "did" is the fallback id when "id" is blank. An entry lacking both an id and a name
            // is dropped.
            val id = obj.getTextField("id").ifBlank { obj.getTextField("did") }
            val name = obj.getTextField("name")
            if (id.isBlank() || name.isBlank()) return null
            return ComicSummary(
                bid = id,
                name = name,
                cover = obj.getTextField("pic").ifBlank { obj.getTextField("picx") },
                author = obj.getTextField("author"),
                rating = obj.getTextField("score"),
                status = ComicState.statusLookup.lookup(obj.getTextField("state")).label,
                updateInfo = obj.getTextField("hits"),
                isFavorite = isTrueValue(obj["fav"]),
                favoriteId = obj.getIntValue("nums")
            )
        }

        /**
         * Any missing, non-primitive or unparseable value yields 0, never an exception.
         */
        fun JsonObject.getIntValue(key: String): Int {
            val element = this[key] ?: return 0
            return when (element) {
                is JsonPrimitive -> element.asIntOrNull()
                    ?: element.asStringOrNull()?.toIntOrNull()
                    ?: element.asStringOrNull()?.toDoubleOrNull()?.toInt()
                    ?: 0
                else -> 0
            }
        }

        fun parseBoolean(element: JsonElement?): Boolean {
            return when (element) {
                null -> false
                is JsonPrimitive -> {
                    element.asBooleanOrNull()
                        ?: element.asIntOrNull()?.let { it > 0 }
                        ?: element.asStringOrNull()?.lowercase()?.let { value -> value == "1" || value == "true" || value == "yes" }
                        ?: false
                }
                else -> false
            }
        }

        fun JsonObject.getIntOrZero(key: String): Int {
            val element = this[key] ?: return 0
            return when (element) {
                is JsonPrimitive -> {
                    element.asIntOrNull()
                        ?: element.asStringOrNull()?.toIntOrNull()
                        ?: element.asStringOrNull()?.toDoubleOrNull()?.toInt()
                        ?: 0
                }
                else -> 0
            }
        }

        fun isTrueValue(el: JsonElement?): Boolean {
            return when (el) {
                is JsonPrimitive -> {
                    el.asBooleanOrNull()
                        ?: el.asIntOrNull()?.let { it > 0 }
                        ?: el.asStringOrNull()?.lowercase()?.let { it == "1" || it == "true" || it == "yes" }
                        ?: false
                }
                else -> false
            }
        }

        /**
         * A missing key or a non-primitive value yields 0.
         */
        fun JsonObject.getIntField(key: String): Int {
            return (this[key] as? JsonPrimitive)?.asIntOrNull()
                ?: (this[key] as? JsonPrimitive)?.asStringOrNull()?.toIntOrNull()
                ?: 0
        }

        fun JsonElement?.asBooleanFlag(): Boolean {
            return when (val prim = this ?: return false) {
                is JsonPrimitive -> prim.asBooleanOrNull()
                    ?: prim.asIntOrNull()?.let { it > 0 }
                    ?: prim.asStringOrNull()?.lowercase()?.let { it == "1" || it == "true" || it == "yes" }
                    ?: false
                else -> false
            }
        }

        /**
         * Accepts the same inputs as getIntValue, including truncated decimal strings.
         */
        fun JsonObject.getIntLenient(key: String): Int {
            return (this[key] as? JsonPrimitive)?.asIntOrNull()
                ?: (this[key] as? JsonPrimitive)?.asStringOrNull()?.toIntOrNull()
                ?: (this[key] as? JsonPrimitive)?.asStringOrNull()?.toDoubleOrNull()?.toInt()
                ?: 0
        }

        fun readBoolean(element: JsonElement?): Boolean {
            if (element == null) return false
            if (element is JsonPrimitive) {
                return element.asBooleanOrNull()
                    ?: element.asIntOrNull()?.let { it > 0 }
                    ?: element.asStringOrNull()?.lowercase()
                        ?.let { it == "1" || it == "true" || it == "yes" }
                    ?: false
            }
            return false
        }

        fun parseStringList(element: JsonElement?): List<String> {
            if (element is JsonArray) {
                // Elements that are not primitives, or are blank after trimming, are dropped
                // rather than kept as empty strings.
                return element.mapNotNull { (it as? JsonPrimitive)?.asStringOrNull()?.trim()?.takeIf { value -> value.isNotBlank() } }
            }
            if (element is JsonPrimitive) {
                return element.asStringOrNull().orEmpty()
                    .split(',', '\uff0c', '|')
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
            }
            return emptyList()
        }

        fun parseLineList(element: JsonElement?): List<String> {
            if (element is JsonArray) {
                // Entries starting with "[lang:" become "" and are then filtered out together with
                // blank ones.
                return element.mapNotNull { (it as? JsonPrimitive)?.asStringOrNull()?.trim().orEmpty().textOrDefault("") }
                    .filter { it.isNotBlank() }
            }
            if (element is JsonPrimitive) {
                return element.asStringOrNull().orEmpty()
                    .split("\n", "\r\n", "|")
                    .map { it.trim().textOrDefault("") }
                    .filter { it.isNotBlank() }
            }
            return emptyList()
        }

        /**
         * A missing or non-array element gives a new empty array, so callers can iterate or read
         * size without null checks.
         */
        fun JsonElement?.asArrayOrEmpty(): JsonArray {
            return (this as? JsonArray) ?: JsonArray(emptyList())
        }

        fun JsonElement?.arrayOrEmpty(): JsonArray {
            return (this as? JsonArray) ?: JsonArray(emptyList())
        }

    }
}
