/*
 * Reports whether any work registered under workName is enqueued, running or blocked.
 */
package app.core

import androidx.work.WorkInfo

/**
 * 去重任务是否处于 ENQUEUED / RUNNING / BLOCKED 状态。
 */
internal suspend fun uniqueWorkActiveCheck(
    workManagerHolder: DownloadRepository3,
    workName: String
): Boolean {
    val wm = workManagerHolder.workManager
    // Any failure while reading the future gives an empty list, so the check then returns false.
    val infos = runCatching { wm.getWorkInfosForUniqueWork(workName).get() }
        .getOrElse { emptyList() }
    return infos.any {
        it.state == WorkInfo.State.ENQUEUED ||
            it.state == WorkInfo.State.RUNNING ||
            it.state == WorkInfo.State.BLOCKED
    }
}
