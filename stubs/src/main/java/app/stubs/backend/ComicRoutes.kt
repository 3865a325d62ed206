// Stand-in for the app's backend API: comic lists (comic/data, comic/type, comic/hotkey).
package app.stubs.backend

import java.security.MessageDigest
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.content.orEmpty()

private fun JsonObject.tags(): List<String> = (this["tags"] as? JsonArray)?.map { (it as JsonPrimitive).content }.orEmpty()

/** Theme filters are keyed by the SHA-256 hex of the theme name. */
internal fun themeKey(name: String): String =
    MessageDigest.getInstance("SHA-256").digest(name.toByteArray()).toHex()

internal fun BackendServer.installComicRoutes() {
    router.add("comic/data") { req ->
        val key = req.param("key").orEmpty().trim()
        val cid = req.param("cid")?.toIntOrNull() ?: 0
        val stateFilter = req.param("state")?.toIntOrNull() ?: 0
        val pay = req.param("pay")?.toIntOrNull() ?: 0
        val theme = req.param("theme").orEmpty()
        val reco = req.param("reco") == "1"
        val list = state.comics.filter { c ->
            // A keyword matches a name, an author or a tag (the hot keywords and the detail's tag chips are tags).
            (key.isEmpty() || c.text("name").contains(key, true) || c.text("author").contains(key, true) || c.tags().any { it.contains(key, true) }) &&
                (cid <= 0 || c.long("cid") == cid.toLong()) &&
                (stateFilter <= 0 || c.long("state") == stateFilter.toLong()) &&
                // pay 1: free comics only, 2: paid only, anything else: all.
                (pay !in 1..2 || c.long("pay") == (pay - 1).toLong()) &&
                (theme.isEmpty() || themeKey(c.text("theme")) == theme) &&
                (!reco || c.long("reco") == 1L)
        }
        val sort = req.param("sort").orEmpty()
        val sorted = when (sort) {
            "" -> list
            "score" -> list.sortedByDescending { it.text("score").toDoubleOrNull() ?: 0.0 }
            "id", "addtime" -> list.sortedByDescending { it.long("addtime") ?: 0 }
            // hits and the rank counters (rhits, zhits, yhits, shits, ticket_num, gift_num), most first.
            else -> list.sortedByDescending { it.long(sort) ?: 0 }
        }
        val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (req.param("size")?.toIntOrNull() ?: 10).coerceIn(1, 100)
        val from = ((page - 1).toLong() * size).coerceAtMost(sorted.size.toLong()).toInt()
        val to = (from + size).coerceAtMost(sorted.size)
        Reply.ok(buildJsonObject {
            // The search list reads the comic id under a blank key.
            put("list", JsonArray(sorted.subList(from, to).map { JsonObject(it + ("" to JsonPrimitive(it.text("id")))) }))
            put("page", page)
            put("pageload", if (to < sorted.size) 1 else 0)
        })
    }

    router.add("comic/type") { req ->
        val fid = req.param("fid")?.toIntOrNull() ?: 1
        val themes = state.comics.groupBy { it.text("theme") }.filterKeys { it.isNotBlank() }
        Reply.ok(buildJsonObject {
            put("list", JsonArray(state.comicTypes.filter { (it.long("fid") ?: 1L) == fid.toLong() }))
            put("themes", JsonArray(themes.map { (name, comics) ->
                buildJsonObject {
                    put("key", themeKey(name))
                    put("name", name)
                    put("group", comics.first().tags().firstOrNull().orEmpty())
                    put("curated", if (comics.any { it.long("reco") == 1L }) 1 else 0)
                    put("nums", comics.size)
                }
            }))
        })
    }

    // The hot keywords: the seed comics' tags, most read first.
    router.add("comic/hotkey") {
        val tags = state.comics.sortedByDescending { it.long("hits") ?: 0 }.flatMap { it.tags() }.distinct()
        Reply.ok(buildJsonObject { put("list", JsonArray(tags.map(::JsonPrimitive))) })
    }
}
