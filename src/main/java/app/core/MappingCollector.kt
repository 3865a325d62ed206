/*
 * A single Flow collector runs one of several jobs chosen by arity, casting its two object slots
 * to whatever that job needs. Most modes transform each emitted value and pass the result to a
 * downstream Collector. Some instead run callbacks, show a snackbar, refresh a session or capture
 * a matching value. The secondary constructor always builds mode 6.
 */
package app.core

import androidx.compose.material3.SnackbarHostState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Flow collector whose behaviour is selected by [arity]; the two object slots hold
 * whatever that mode needs (downstream collector, lookup source, callbacks, ...).
 */
class MappingCollector(
    @JvmField val arity: Int,
    @JvmField val downstreamValue: Any?,
    @JvmField val targetOrNull: Any?,
) : Collector<Any?> {

    /**
     * Mode 6 setup: the first function runs on a success outcome and the second on a failure
     * outcome.
     */
    constructor(
        state: SnackbarHostState,
        downstreamValue: Function0<*>,
        targetOrNull: Function0<*>,
    ) : this(6, downstreamValue, targetOrNull)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (arity) {
            // Mode 0 loads the config with 0L and the emitted string, and falls back to
            // ErrorFormatter.emptyConfig() when the load returns null, so downstream never
            // receives null.
            0 -> {
                (downstreamValue as Collector<Any?>).emit(
                    (targetOrNull as AppConfigLoader).loadConfig(0L, value as String)
                        ?: ErrorFormatter.emptyConfig(),
                )
            }

            // Mode 1 ignores the emitted value; each emission triggers one refresh attempt.
            1 -> refreshSession()
            // Mode 2 looks up the key held in targetOrNull; a missing key or a null entry becomes
            // EMPTY.
            2 -> (downstreamValue as Collector<Any?>).emit(
                (value as Map<*, *>)[targetOrNull as String] as CommunityIdentityPresentation?
                    ?: CommunityIdentityPresentation.EMPTY,
            )
            // Mode 3 emits nothing downstream; showSnackbar suspends until the snackbar is
            // dismissed, so later values wait.
            3 -> when (val runtime = value as AdRuntime) {
                is AdRuntime.Action -> (downstreamValue as (Any?, Any?) -> Any?).invoke(runtime.token, runtime.label)
                is AdRuntime.Message -> (targetOrNull as SnackbarHostState).showSnackbar(message = runtime.message)
            }

            4 -> {
                // Mode 4 turns the flat task list into one CacheEntry per comicId, then orders the
                // entries with DownloadComparator(1).
                val repository = targetOrNull as DownloadCacheRepository
                (downstreamValue as Collector<Any?>).emit(
                    (value as List<DownloadTask>).groupBy { it.comicId }.map { (comicId, tasks) ->
                        val sorted = tasks.sortedWith(ChainedComparator(DownloadComparator(2), 0))
                        // groupBy never yields an empty group, so first() cannot throw here.
                        val primary = sorted.first()
                        // Precedence example: [success, failed] gives failed, [success, queued]
                        // gives downloading, and [success, paused] falls through to queued.
                        val status = when {
                            sorted.any { it.status == "downloading" || it.status == "queued" } -> "downloading"
                            sorted.any { it.status == "failed" } -> "failed"
                            sorted.all { it.status == "success" } -> "success"
                            else -> "queued"
                        }
                        // Disk size is read once per comic on every emission. chapterTotal below
                        // is never less than the group size: 3 tasks with chapterCount 2 give 3.
                        val totalSize = OfflineBase.totalSize(repository.offlineBase.comicDir(comicId))
                        CacheEntry(
                            comicId = comicId,
                            title = primary.title.ifBlank { "未命名漫画" },
                            cover = primary.coverUrl.ifBlank { primary.fallbackCoverUrl },
                            completedCount = sorted.count { it.status == "success" },
                            chapterTotal = sorted.maxOf { it.chapterCount.coerceAtLeast(sorted.size) },
                            status = status,
                            statusLabel = DownloadCacheRepository.statusLabel(status),
                            totalSize = totalSize,
                            totalSizeLabel = if (totalSize <= 0L) {
                                "0 KB"
                            } else {
                                // Units step by 1024: 1536 bytes gives 1.5 kilobytes, which
                                // formatScore renders with a KB suffix.
                                val kilobytes = totalSize / 1024f
                                if (kilobytes < 1024f) {
                                    "${DownloadCacheRepository.formatScore(kilobytes)} KB"
                                } else {
                                    // Only values of at least 1024 KB reach this step, and results
                                    // of 1024 MB or more move on to GB.
                                    val megabytes = kilobytes / 1024f
                                    if (megabytes < 1024f) {
                                        "${DownloadCacheRepository.formatScore(megabytes)} MB"
                                    } else {
                                        "${DownloadCacheRepository.formatScore(megabytes / 1024f)} GB"
                                    }
                                }
                            },
                            chapterRows = sorted.map { task ->
                                val rawMessage = task.errorMessage
                                // A failed task prefers its error message, then progress, then a
                                // retry prompt. A successful task shows the larger of total and
                                // done.
                                ChapterRowItem(
                                    chapterId = task.chapterId,
                                    comicId = task.comicId,
                                    groupId = task.groupId,
                                    title = task.chapterTitle.ifBlank { "未命名章节" },
                                    optionTotal = task.optionTotal,
                                    status = task.status,
                                    statusLabel = DownloadCacheRepository.statusLabel(task.status),
                                    summary = when (task.status) {
                                        "failed" -> rawMessage.ifBlank { if (task.total > 0) "${task.done}/${task.total} 张" else "请重试" }
                                        "success" -> "${task.total.coerceAtLeast(task.done)} 张"
                                        else -> when {
                                            // Progress wins over a message while total is known;
                                            // for example, done 3 and total 10 gives 3/10.
                                            task.total > 0 -> "${task.done}/${task.total} 张"
                                            rawMessage.isNotBlank() -> rawMessage
                                            else -> "等待下载"
                                        }
                                    },
                                    message = rawMessage,
                                    updatedAt = task.updatedAt,
                                )
                            },
                        )
                    }.sortedWith(DownloadComparator(1)),
                )
            }

            5 -> {
                // Stores the first value that matches the predicate and aborts the collection.
                if ((downstreamValue as suspend (Any?) -> Boolean).invoke(value)) {
                    (targetOrNull as Ref.ObjectRef<Any?>).element = value
                    // Throwing stops upstream emission, so a later match cannot overwrite element.
                    throw CollectSignal(this)
                }
            }

            6 -> when (value as AdHostRuntime.Outcome) {
                AdHostRuntime.Outcome.SUCCESS -> (downstreamValue as Function0<*>).invoke()
                AdHostRuntime.Outcome.FAILURE -> (targetOrNull as Function0<*>).invoke()
            }

            // Mode 7 maps the string to a layout mode; any arity not listed falls to the else
            // branch and maps to a reading mode instead.
            7 -> (downstreamValue as Collector<Any?>).emit((targetOrNull as ComicStatus).layoutMode(value as String))
            // Mode 8 ignores the emitted value and reloads the stored session each time.
            8 -> (downstreamValue as Collector<Any?>).emit(SessionFormatter.format((targetOrNull as SessionStore).load()))
            else -> (downstreamValue as Collector<Any?>).emit(
                (targetOrNull as ComicStatus).readingMode(value as String),
            )
        }
    }

    suspend fun refreshSession() {
        // The downstream slot holds the refresher and the target slot holds a scope. Storing runs
        // in a coroutine launched on that scope, so this method returns without awaiting the
        // store.
        val refresher = downstreamValue as SessionRefresher
        try {
            val record = refresher.source.fetch(refresher.clock())
            if (record != null) {
                (targetOrNull as CoroutineScope).launch {
                    refresher.store(record)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the catch-all below cannot swallow it. Failures inside
            // the launched store happen in another coroutine and are not caught here.
            throw e
        } catch (e: Throwable) {
            // a failed refresh is ignored
        }
    }
}
