/*
 * Base node for handlers attached to a CoroutineJob2, whose dispose detaches it without locks by
 * compare-and-set on the job's state. If the state is this node, it is reset to
 * JobStates.emptyActive. If the state holds a child list, this node's next link is replaced by a
 * RemovedMarker. The job field must be set before dispose, parent or toString run.
 */
package app.core

abstract class JobSupportNode : LockFreeNode(), Disposable, ChildHandle2 {
    /**
     * Set after construction; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var job: CoroutineJob2

    open val parent: CoroutineJob get() = job

    final override fun dispose() {
        val parentJob = job
        while (true) {
            val stateUpdater = CoroutineJob2.stateUpdater
            val state = stateUpdater.get(parentJob)
            if (state !is JobSupportNode) {
                if (state is ChildHandle2 && state.childList != null) {
                    // unlink this node from the job's node list
                    while (true) {
                        val nextUpdater = LockFreeNode.nextUpdater
                        val next = nextUpdater.get(this)
                        // A RemovedMarker already in next means this node was unlinked earlier, so
                        // a second dispose changes nothing.
                        if (next is RemovedMarker) {
                            return
                        }
                        if (next === this) {
                            return
                        }
                        val nextNode = next as LockFreeNode
                        val removedRefUpdater = LockFreeNode.removedRefUpdater
                        // The marker for nextNode is kept on that node through removedRefUpdater,
                        // so once set it is reused rather than rebuilt.
                        var removed = removedRefUpdater.get(nextNode) as RemovedMarker?
                        if (removed == null) {
                            removed = RemovedMarker(nextNode)
                            removedRefUpdater.set(nextNode, removed)
                        }
                        do {
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                nextNode.correctPrevious()
                                return
                            }
                        } while (nextUpdater.get(this) === next)
                    }
                }
                return
            }
            // Another JobSupportNode as the job's state means this node is not that state, so
            // dispose ends with no change.
            if (state !== this) {
                break
            }
            // this node is the job's only state: reset it to the empty active state
            val empty = JobStates.emptyActive
            // On CAS failure this retries only while the state is still this node; otherwise the
            // outer loop re-reads and re-sorts the state.
            do {
                if (stateUpdater.compareAndSet(parentJob, state, empty)) {
                    return
                }
            } while (stateUpdater.get(parentJob) === state)
        }
    }

    final override fun isActive(): Boolean = true

    final override val childList: ChildList?
        get() = null

    final override fun toString(): String =
        "${javaClass.simpleName}@${hex(this)}[job@${hex(this.job)}]"
    abstract fun notifyCancelled(cause: Throwable)
    abstract fun isCompleting(): Boolean
}
