/*
 * Groups a base APK path with its split paths and validates them as one list.
 */
package app.core

data class SecurityV3ApkPathSet(
    val baseApkPath: String,
    val splitApkPaths: List<String>
) {
    fun validatedPaths(): List<String> {
        require(baseApkPath.isNotBlank()) { "APK_SOURCE_BASE_PATH_MISSING" }
        require(splitApkPaths.none { it.isBlank() }) { "APK_SOURCE_SPLIT_PATH_INVALID" }
        val allPaths = listOf(baseApkPath) + splitApkPaths
        // For example, base a.apk with a split a.apk fails here.
        require(allPaths.distinct().size == allPaths.size) { "APK_SOURCE_PATH_DUPLICATE" }
        return allPaths
    }
}
