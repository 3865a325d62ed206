// Stand-in for the app's backend API: offline downloads and the reader (comic/down chapter lists, comic/down_chapter page lists) and
// the page images themselves, small PNGs drawn here, served under /files/page/<chapter>/<n>.png.
package app.stubs.backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A solid 8x8 PNG whose colour follows [seed], so each page has its own bytes. */
internal fun pagePng(seed: Int): ByteArray {
    val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply { color = Color(seed * 2654435761L.toInt() and 0xFFFFFF); fillRect(0, 0, 8, 8); dispose() }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

internal fun BackendServer.installDownloadRoutes() {
    fun chapter(zid: Long?) = zid?.let { id -> library.comic(id / 1000)?.let { comic -> library.chapters(comic).find { it.long("id") == id } } }

    router.add("comic/down") { req ->
        val comic = req.param("id")?.toLongOrNull()?.let(library::comic) ?: return@add Reply.fail("漫画不存在")
        Reply.ok(buildJsonObject {
            put("row", buildJsonObject { put("pay", comic.long("pay") ?: 0); put("cion", 0); put("mycion", 0) })
            put("downinfo", buildJsonObject {
                put("id", comic.str("id")); put("name", comic.str("name")); put("author", comic.str("author"))
                put("pic", comic.str("pic")); put("nums", library.chapters(comic).size)
            })
            put("list", JsonArray(library.chapters(comic).chunked(50).mapIndexed { index, part ->
                buildJsonObject {
                    put("name", "${index * 50 + 1}-${index * 50 + part.size}话")
                    put("list", JsonArray(part.map { ch ->
                        buildJsonObject {
                            put("id", ch.str("id")); put("did", ch.str("did")); put("name", ch.str("name"))
                            put("xid", ch.long("xid") ?: 0); put("pay", ch.long("pay") ?: 0); put("cion", 0)
                        }
                    }))
                }
            }))
        })
    }

    // Paid chapters are listed with ispay 0: the stand-in sells nothing, so none is bought. A paid chapter's
    // images go to VIP accounts only; others get its page count ("pages") without them.
    router.add("comic/down_chapter") { req ->
        val zid = req.param("zid")?.toLongOrNull()
        val ch = chapter(zid) ?: return@add Reply.fail("章节不存在")
        val base = "http://127.0.0.1:$port/files/page/$zid/"
        val pay = ch.long("pay") ?: 0
        val vip = (currentAccount(req)?.fields?.get("vip")?.content?.toLongOrNull() ?: 0L) > 0L
        val pages = (ch.long("pages") ?: 0).toInt()
        // Fetching a chapter's pages is reading it: it goes into the user's history at its first page (a guest reads without one).
        req.userToken?.takeIf { it.isNotBlank() }?.let { synchronized(library) { library.recordRead(it, zid!! / 1000, zid, 1, System.currentTimeMillis() / 1000) } }
        Reply.ok(buildJsonObject {
            put("id", ch.str("id")); put("name", ch.str("name"))
            put("pay", pay); put("ispay", 0); put("pages", pages)
            val readable = vip || !(pay == 1L || pay == 2L || pay >= 4L) || rewardOpensChapter(req, zid!!)
            put("image", JsonArray(if (readable) (1..pages).map { JsonPrimitive("$base$it.png") } else emptyList()))
        })
    }

    files["page"] = { rest ->
        val (zid, page) = rest.removeSuffix(".png").split('/').let { it.getOrNull(0)?.toLongOrNull() to it.getOrNull(1)?.toIntOrNull() }
        val pages = chapter(zid)?.long("pages")?.toInt() ?: 0
        if (zid != null && page != null && page in 1..pages) pagePng((zid * 100 + page).toInt()) else null
    }
}
