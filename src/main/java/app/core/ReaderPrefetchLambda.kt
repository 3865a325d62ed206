package app.core

import androidx.datastore.preferences.core.PreferencesKeys
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel

class ReaderPrefetchLambda(
    private val viewModel: ComicReaderViewModel,
    private val chapter: ChapterLink,
    private val progress: Int,
) {
    suspend operator fun invoke() {
        val chapterId = chapter.key
        val comicId = viewModel.comicId
        val preferences = viewModel.preferences
        // The last chapter is keyed per comic and progress per comic and chapter, so each chapter
        // keeps its own position.
        preferences.put(PreferencesKeys.stringKey("reader_last_chapter_$comicId"), chapterId)
        preferences.put(PreferencesKeys.stringKey("reader_progress_${comicId}_$chapterId"), progress.toString())
    }
}
