package app.core

import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Loads [chapterId] into the reader: the chapter list (from the server, or the downloaded
 * chapters when offline), then the chapter's pages, and scrolls to the saved page. [manualRetry]
 * (and the first load) shows the loading state; a load on navigation keeps the old pages until
 * the new ones arrive.
 */
class ReaderLoadCoroutine(
    private val viewModel: ComicReaderViewModel,
    private val chapterId: String,
    private val manualRetry: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val vm = viewModel
        vm.requestedChapterId = chapterId
        vm.invalidateChapter(chapterId)
        vm.syncPageState()
        if (manualRetry) vm.mutableState.update { it.copy(isLoading = true, errorMessage = null) }
        try {
            val chapters = vm.mutableState.value.chapters.ifEmpty {
                vm.mutableState.update { it.copy(isChapterLoading = true, chapterErrorMessage = null) }
                val loaded = withContext(AppDispatchers.io) { loadChapterList(vm) }
                vm.mutableState.update { it.copy(chapters = loaded, isChapterLoading = false) }
                loaded
            }
            val chapter = withContext(AppDispatchers.io) { loadChapter(vm, chapters, chapterId) }
            val startPage = vm.resolveStartPage(chapter, resume = true)
            vm.mutableState.update {
                it.copy(
                    chapter = chapter,
                    chapterIndex = vm.indexOfChapter(chapters, chapter.id),
                    isLoading = false,
                    errorMessage = null,
                    currentPage = startPage,
                    pendingScrollPage = startPage,
                )
            }
            vm.reportProgress(startPage, forcePersist = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            vm.mutableState.update {
                it.copy(isLoading = false, isChapterLoading = false, errorMessage = vm.errorMessage(e),
                    chapterErrorMessage = if (it.chapters.isEmpty()) vm.errorMessage(e) else null)
            }
        }
    }

    private suspend fun loadChapterList(vm: ComicReaderViewModel): List<ChapterItem> =
        if (vm.offline) {
            vm.chapterEndAdEligibilityProvider.downloadedChapters(vm.comicId)
                .map { chapterItem(vm.comicId, it) }
                .sortedWith(compareBy({ it.id.toLongOrNull() ?: Long.MAX_VALUE }, { it.id }))
        } else {
            vm.repository.fetchReaderChapters(vm.comicId)
        }

    private suspend fun loadChapter(vm: ComicReaderViewModel, chapters: List<ChapterItem>, chapterId: String): ChapterInfo {
        val data = if (vm.offline) {
            vm.chapterEndAdEligibilityProvider.loadChapter(vm.comicId, chapterId)
                ?: throw ReaderLoadException("本章节未缓存，请联网后先下载")
        } else {
            vm.prefetchedChapters.remove(chapterId) ?: vm.repository.fetchReaderChapter(chapterId)
        }
        val pages = vm.chapterEndAdEligibilityProvider.imageUrls(data)
        val listed = chapters.firstOrNull { it.id == chapterId }
        return ChapterInfo(
            id = data.text("id").ifBlank { chapterId },
            name = data.text("name").ifBlank { listed?.title.orEmpty() },
            subtitle = "",
            pages = pages,
            startPage = 1,
            endPage = data.text("pages").toIntOrNull() ?: pages.size,
        )
    }

    private fun chapterItem(comicId: String, data: JsonObject) = ChapterItem(
        id = data.text("id"),
        comicId = comicId,
        title = data.text("name"),
        index = 0,
        pay = data.text("pay").toIntOrNull() ?: 0,
    )

    private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.content.orEmpty()
}

/** A chapter asked for by navigation; [forceLoading] shows the loading state while it loads. */
class LoadTaskLambda(
    private val viewModel: ComicReaderViewModel,
    private val chapterId: String,
    private val forceLoading: Boolean,
    completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    private val load = ReaderLoadCoroutine(viewModel, chapterId, forceLoading, completion)

    override suspend fun invoke(scope: CoroutineScope) = load(scope)
}

/** Saves the reading position of [chapter] ([page] counts from 1) as the comic's last chapter and that chapter's page. */
class ProgressReportTask(
    private val viewModel: ComicReaderViewModel,
    @Suppress("UNUSED_PARAMETER") title: String,
    private val chapter: ChapterInfo,
    private val page: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The write finishes even when the reader closes right after asking for it.
        withContext(NonCancellable) { ReaderPrefetchLambda(viewModel, chapter, page - 1)() }
    }
}

/** While the reader is in front: the reading position is saved every few seconds. */
class ReadTimerCoroutine(
    private val viewModel: ComicReaderViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    @Suppress("UNUSED_PARAMETER") label: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(5_000L)
            viewModel.reportProgress(viewModel.mutableState.value.currentPage, forcePersist = false)
        }
    }
}

/** Fetches [chapterId]'s page list ahead, so turning to it needs no wait for the server; a failure is left to the real load. */
class ViewModelSuspendTask(
    private val viewModel: ComicReaderViewModel,
    private val chapterId: String,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    @Suppress("UNUSED_PARAMETER") label: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (viewModel.offline) return
        runCatching { withContext(AppDispatchers.io) { viewModel.repository.fetchReaderChapter(chapterId) } }
            .onSuccess { viewModel.prefetchedChapters[chapterId] = it }
    }
}

/**
 * The ad session's delayed step: after [delayMillis], a session of this reader still waiting (new, Required, or
 * Error before the reader was asked) asks the reader to watch the ad.
 */
class ComicSearchResultJob(
    private val viewModel: ComicReaderViewModel,
    private val delayMillis: Long,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        val manager = viewModel.adSessionManager
        val asked = synchronized(manager.lock) {
            val session = manager.session
            val waiting = session.isActive && session.requiredAttempts == 0 &&
                session.state in setOf(AdSessionState.Disabled, AdSessionState.Required, AdSessionState.Error)
            if (waiting) manager.session = session.copy(state = AdSessionState.NeedWatchAd, requiredAttempts = 1, statusMessage = null)
            waiting
        }
        if (asked) viewModel.syncSessionState()
    }
}

/**
 * Runs once the server confirmed the session's reward: the entry the session stood before goes ahead. At the first
 * entry the chapter is fetched again, now that the server opens it.
 */
class AdTriggerCoroutine(
    private val viewModel: ComicReaderViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    @Suppress("UNUSED_PARAMETER") label: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val reason = viewModel.pendingLoadReason
        viewModel.pendingLoadReason = null
        when (reason) {
            null, NoReason -> viewModel.loadChapter(viewModel.mutableState.value.chapter?.id ?: viewModel.requestedChapterId, true)
            else -> viewModel.onReasonReached(reason)
        }
    }
}
