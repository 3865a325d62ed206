package app.core

import android.content.Context
import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.Json

/** The offline store's name in the app container and the download repository. */
typealias AuditSink = OfflineChapterRepository

/** The offline store under the name the reader route gives it. */
typealias OfflineComicStore = OfflineChapterRepository

/**
 * Downloaded chapters in app storage: files/offline_comics/<comic>/<chapter>/ holds the images and
 * chapter.json (the chapter's down_chapter data with its images pointing at the local files).
 * Image file names carry the first [nameHashLength] hex digits of the image URL's digest.
 */
class OfflineChapterRepository(context: Context, private val nameHashLength: Int) {
    private val root = File(context.applicationContext.filesDir, "offline_comics")

    fun comicCacheDir(comicId: String): File = File(root, safe(comicId))

    fun chapterDir(comicId: String, chapterId: String): File = File(comicCacheDir(comicId), safe(chapterId))

    /** Makes the chapter's directory ready before its download is queued. */
    fun recordChapter(comicId: String, chapterId: String) {
        chapterDir(comicId, chapterId).mkdirs()
    }

    /** The image URLs of a chapter: "image" as an array, or a string split on ",", "|" or newlines. */
    fun imageUrls(chapterData: JsonObject): List<String> = when (val image = chapterData["image"]) {
        is JsonArray -> image.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim() }
        is JsonPrimitive -> image.contentOrNull.orEmpty().split(",", "|", "\n").map { it.trim() }
        else -> emptyList()
    }.filter { it.isNotBlank() }

    fun imageFile(index: Int, comicId: String, chapterId: String, imageUrl: String): File {
        val dir = chapterDir(comicId, chapterId).apply { mkdirs() }
        val digest = MessageDigest.getInstance("SHA-1").digest(imageUrl.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(nameHashLength)
        val extension = imageUrl.substringBefore('?').substringAfterLast('.', "").lowercase().takeIf { it.length in 3..4 } ?: "img"
        return File(dir, "%04d_%s.%s".format(index, digest, extension))
    }

    /** Writes chapter.json with the local image URIs in place of the remote ones; returns the chapter directory. */
    fun saveChapter(comicId: String, chapterId: String, chapterData: JsonObject, localImageUrls: List<String>): File {
        val dir = chapterDir(comicId, chapterId).apply { mkdirs() }
        val saved = JsonObject(chapterData + ("image" to JsonArray(localImageUrls.map(::JsonPrimitive))))
        File(dir, CHAPTER_FILE).writeText(saved.toString())
        return dir
    }

    /** The saved chapter, or null when it was not downloaded completely. */
    fun loadChapter(comicId: String, chapterId: String): JsonObject? =
        File(chapterDir(comicId, chapterId), CHAPTER_FILE).takeIf { it.isFile }
            ?.let { runCatching { Json.parseToJsonElement(it.readText()).jsonObject }.getOrNull() }

    /** The completely downloaded chapters of [comicId], as saved by [saveChapter]. */
    fun downloadedChapters(comicId: String): List<JsonObject> =
        comicCacheDir(comicId).listFiles().orEmpty().filter { it.isDirectory }
            .mapNotNull { dir -> File(dir, CHAPTER_FILE).takeIf { it.isFile } }
            .mapNotNull { runCatching { Json.parseToJsonElement(it.readText()).jsonObject }.getOrNull() }

    fun deleteChapter(comicId: String, chapterId: String) {
        chapterDir(comicId, chapterId).deleteRecursively()
    }

    /** Bytes stored for [comicId]. */
    fun comicSize(comicId: String): Long = comicCacheDir(comicId).walkTopDown().filter { it.isFile }.sumOf { it.length() }

    private fun safe(id: String) = id.replace(Regex("[^A-Za-z0-9_-]"), "_")

    private companion object {
        const val CHAPTER_FILE = "chapter.json"
    }
}
