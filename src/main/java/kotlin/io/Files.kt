/*
 * Wraps Kotlin's File text reading and writing, and resolves an image_cache subdirectory.
 */
@file:JvmName("AppFilesKt")

package kotlin.io

import java.io.File

fun writeFileText(file: File, text: String) = file.writeText(text)

fun readFileText(file: File): String = file.readText()

fun getImageCacheDir(cacheDir: File): File = cacheDir.resolve("image_cache")
