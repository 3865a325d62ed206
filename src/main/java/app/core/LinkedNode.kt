/*
 * Base for doubly linked list nodes whose links are read and swapped atomically through field
 * updaters, so threads can unlink nodes without locks. Subclasses report removal via isRemoved;
 * remove() skips removed neighbours on both sides, points the survivors at each other, and retries
 * if one was removed meanwhile.
 */
package app.core

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class LinkedNode(prev: ListSegment?) {
    // Accessed through the field updaters below by these exact field names.
    @Volatile
    private var `_next$volatile`: Any? = null

    @Volatile
    private var `_prev$volatile`: Any? = prev

    val nextNode: LinkedNode?
        get() {
            val next = nextUpdater.get(this)
            // A next link holding LinkedRemovedMarker reads as null, just like a tail.
            return if (next === LinkedRemovedMarker) null else next as LinkedNode?
        }

    abstract val isRemoved: Boolean

    fun clearPrev() {
        prevUpdater.set(this, null)
    }

    /** Unlinks this node by joining its nearest alive neighbours; a tail node is left in place. */
    fun remove() {
        if (nextNode == null) return
        while (true) {
            var prev = prevUpdater.get(this) as LinkedNode?
            while (prev != null && prev.isRemoved) {
                prev = prevUpdater.get(prev) as LinkedNode?
            }
            var next = nextNode!!
            while (next.isRemoved) {
                next = next.nextNode ?: break
            }
            // CAS loop sets next's prev to the alive predecessor, but keeps a null prev as null.
            while (true) {
                val current = prevUpdater.get(next) as LinkedNode?
                if (prevUpdater.compareAndSet(next, current, if (current == null) null else prev)) break
            }
            if (prev != null) nextUpdater.set(prev, next)
            // Retry when a neighbour was removed concurrently, except a removed tail, which is
            // never unlinked.
            if (next.isRemoved && next.nextNode != null || prev != null && prev.isRemoved) continue
            return
        }
    }

    companion object {
        @JvmField
        val nextUpdater = AtomicReferenceFieldUpdater.newUpdater(
            LinkedNode::class.java, Any::class.java, "_next\$volatile"
        )

        @JvmField
        val prevUpdater = AtomicReferenceFieldUpdater.newUpdater(
            LinkedNode::class.java, Any::class.java, "_prev\$volatile"
        )
    }
}
