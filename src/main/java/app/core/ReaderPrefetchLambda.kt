/*
 * Stores the reader position in the view model's preferences: this chapter as the comic's last
 * chapter, then its progress as text.
 */
package app.core

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel

class ReaderPrefetchLambda(
    private val viewModel: ComicReaderViewModel,
    private val chapter: ChapterInfo,
    private val progress: Int,
) {
    suspend operator fun invoke() {
        val chapterId = chapter.id
        val comicId = viewModel.comicId
        val preferences = viewModel.preferences
        preferences.putString(stringPreferencesKey("reader_last_chapter_$comicId"), chapterId)
        // Key joins both ids, e.g. comic 7, chapter 12 gives reader_progress_7_12, so each chapter
        // keeps its own progress.
        preferences.putString(stringPreferencesKey("reader_progress_${comicId}_$chapterId"), progress.toString())
    }
}
