/*
 * Holds a comic, a coin rule and chapter groups; allChapters copies every group's chapters into
 * one new list, in group order.
 */
package app.core

import java.util.ArrayList

data class ComicDownloadOptions(
    val comic: ChapterInfo3,
    val rule: CoinInfo,
    val groups: ArrayList<DownloadChapterGroup>
) {
    fun allChapters(): ArrayList<DownloadChapter> = ArrayList<DownloadChapter>().apply {
        groups.forEach { addAll(it.chapters) }
    }
}
