/*
 * Validated list of APK file snapshots, compared by list equality; any broken rule throws
 * IllegalArgumentException with a code message.
 */
package app.core

class ApkSourceSnapshot(val files: List<ApkFileSnapshot>) {
  init {
    require(files.isNotEmpty()) { "APK_SOURCE_BASE_FILE_MISSING" }
    require(files.all { it.path.isNotBlank() }) { "APK_SOURCE_PATH_INVALID" }
    // Paths must be unique: two entries sharing a path fail even when their data differs.
    require(files.map { it.path }.distinct().size == files.size) { "APK_SOURCE_PATH_DUPLICATE" }
    require(files.all { it.data.isNotEmpty() }) { "APK_SOURCE_EMPTY" }
  }

  override fun toString(): String = "SecurityV3ApkSourceSnapshot(files=$files)"
  override fun hashCode(): Int = files.hashCode()
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ApkSourceSnapshot) return false

    return files == other.files
  }
}
