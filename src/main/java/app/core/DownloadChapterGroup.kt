package app.core

/**
 * Holds a named list of download chapters as one group.
 */
data class DownloadChapterGroup(
    val name: String,
    val chapters: List<DownloadChapter>
)
