// Stand-in for the app's backend API: the comics a topic's posts name (bbs/book), with the signed-in user's favourites.
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal fun BackendServer.installTopicComicRoutes() {
    val c = state.community

    router.add("bbs/book") { req ->
        val id = req.param("id").orEmpty()
        val (topic, posts) = synchronized(c) {
            val topic = c.topics.find { it.id == id } ?: return@add Reply.fail("话题不存在或已删除")
            topic to c.posts.filter { it.did == id && it.state == "visible" }.sortedByDescending { it.addtime }
        }
        // Newest post first; a comic named by several posts is listed once with how many posts name it.
        val comicIds = posts.flatMap { it.comics }.distinct()
        val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (req.param("size")?.toIntOrNull() ?: 30).coerceIn(1, 100)
        val rows = comicIds.drop((page - 1) * size).take(size).mapNotNull { cid ->
            val comic = state.comics.find { it.long("id")?.toString() == cid } ?: c.comics[cid] ?: return@mapNotNull null
            buildJsonObject {
                comic.forEach { (k, v) -> put(k, v) }
                put("nums", JsonPrimitive(posts.count { cid in it.comics }))
                put("fav", JsonPrimitive(if (isFavourite(req, cid.toLongOrNull())) 1 else 0))
            }
        }
        Reply.ok(buildJsonObject {
            put("bbs", buildJsonObject {
                put("id", JsonPrimitive(topic.id))
                put("name", JsonPrimitive(topic.name))
                put("post_num", JsonPrimitive(posts.size))
            })
            put("list", JsonArray(rows))
            put("pageload", JsonPrimitive(if (page * size < comicIds.size) 1 else 0))
        })
    }
}
