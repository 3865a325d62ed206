/*
 * Runs the reader's chapter-boundary check. It claims the snapshot under the tracker lock and
 * publishes the new state. It then tests the environment and either reports a block reason through
 * handleEffect or launches continueChapter in the view model scope.
 */
package app.core

import androidx.lifecycle.viewModelScope
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import kotlinx.coroutines.launch

/**
 * 章节边界检查：状态切换为评估中后校验环境，条件满足时启动后续加载，否则带原因拒绝。
 */
fun ComicReaderViewModel.chapterStartCheck(
    snapshot: ChapterSnapshot,
    config: ReadConfig,
    sdkReady: Boolean,
    hostReady: Boolean,
) {
    val tracker = pageStateTracker
    // Only a caller that finds this snapshot still at BoundaryReached moves it to Evaluating, so
    // later calls for the same snapshot return early.
    val shouldStart = synchronized(tracker.lock) {
        if (!tracker.isAt(snapshot, ChapterLoadStatus.BoundaryReached)) {
            false
        } else {
            tracker.state = tracker.state.copy(status = ChapterLoadStatus.Evaluating)
            true
        }
    }
    if (!shouldStart) return
    syncPageState()

    val pattern = ChapterCodePattern.regex
    val environment = ReaderEnvironment(snapshot, config, offline, sdkReady, hostReady)
    // Order decides the reported reason: a blank next chapter id wins over offline, which wins over
    // config, code and timeout checks.
    val blockResult = when {
        snapshot.nextChapterId.isNullOrBlank() -> BlockResult(ChapterEndReason.NO_NEXT_CHAPTER)
        offline -> BlockResult(ChapterEndReason.OFFLINE_READING)
        !config.enabled -> BlockResult(ChapterEndReason.CONFIG_DISABLED)
        !pattern.matches(config.codeId) -> BlockResult(ChapterEndReason.INVALID_CODE_ID)
        // The timeout must be 500 to 120000 ms inclusive, so 400 or 150000 gives INVALID_TIMEOUT,
        // as does a negative retry count.
        config.loadTimeoutMillis !in 500L..120_000L || config.retryCount < 0L -> BlockResult(ChapterEndReason.INVALID_TIMEOUT)
        !environment.sdkReady -> BlockResult(ChapterEndReason.SDK_NOT_READY)
        !environment.hostReady -> BlockResult(ChapterEndReason.HOST_NOT_READY)
        else -> null
    }

    if (blockResult != null) {
        handleEffect(snapshot, blockResult)
        return
    }

    viewModelScope.launch {
        continueChapter(snapshot, config)
    }
}
