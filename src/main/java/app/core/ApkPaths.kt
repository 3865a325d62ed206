package app.core

/** The installed APK files: the base APK and any split APKs. */
data class ApkPaths(val sourceDir: String, val splitSourceDirs: List<String>) {
    /** The base APK first, then the splits, as the first commit's [SecurityV3ApkPathSet] checks them. */
    fun paths(): List<String> = SecurityV3ApkPathSet(sourceDir, splitSourceDirs).validatedPaths()
}

/** Where the installed APK files lie. */
interface ApkPathProvider {
    fun read(): ApkPaths
}

/** Reads one APK file's bytes. */
interface ApkByteReader {
    fun read(path: String): ByteArray
}

/** One APK file's path and bytes. */
class ApkFileSnapshot(val path: String, val data: ByteArray) {
    override fun toString(): String = "ApkFileSnapshot(path=$path, size=${data.size})"
}
