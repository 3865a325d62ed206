/*
 * Packs several two-argument callbacks into one Function2, where kind picks the branch and
 * captured supplies the value that branch casts and reads. Kinds 1, 2, 4 and the fallback build
 * string keys from their arguments. Kinds 0 and 3 push a result into a callback or state and
 * return Unit. Kind 5 folds coroutine context elements into a running count. Every cast is
 * unchecked, so a kind paired with the wrong captured or argument types throws ClassCastException.
 */
package app.core

import androidx.compose.runtime.MutableState
import kotlin.coroutines.CoroutineContext

class ScopedLambda(
    val captured: Any,
    val kind: Int
) : Function2<Any?, Any?, Any?> {
    override operator fun invoke(
        p1: Any?,
        p2: Any?
    ): Any {
        // Any kind outside 0 to 5, including negatives, falls to the last branch, which expects a
        // UserHomeUiState.
        when (this.kind) {
            0 -> {
                val onConfirm = this.captured as Function1<ConfirmRequest?, Unit>
                val reason = p1 as String
                val result = p2 as String
                onConfirm.invoke(ConfirmRequest(reason, result))
                return Unit
            }

            1 -> {
                val countKey = this.captured as HistoryType
                val index = p1 as Int
                val item = p2 as ActivityItem
                // For a key named X, item id 7 and index 3, this yields message-X-7-3, so equal
                // ids at different positions still get distinct keys.
                return "message-" + countKey.name + "-" + item.id + "-" + index
            }

            2 -> {
                val listState = this.captured as RelatedComicsState
                // The index is cast but unused, so the key depends only on section key and comic
                // id.
                p1 as Int
                val comic = p2 as CommunityRelatedComic
                return listState.sectionKey + ":" + comic.id
            }

            3 -> {
                val content = this.captured as MutableState<PreviewImageSet?>
                val imageUrls = p1 as List<String>
                val index = p2 as Int
                // Replacing the state value publishes a new preview set built from the tapped
                // index and the URL list.
                content.value = createPreviewImageSet(index, imageUrls)
                return Unit
            }

            4 -> {
                val uiState = this.captured as ReaderUiState
                val index = p1 as Int
                val url = p2 as String
                val currentChapter = uiState.chapter
                // A null chapter puts the text null into the key, giving reader-page-null-0-url
                // for the first page.
                return "reader-page-" + (currentChapter?.id) + "-" + index + "-" + url
            }

            5 -> {
                // Each context element that matches the collect context adds one, while a mismatch
                // resets the count to Integer.MIN_VALUE, so later increments keep it negative.
                val context = this.captured as EmitterState
                var acc = p1 as Int
                val element = p2 as CoroutineContext.Element
                val key = element.key
                val collectContext = context.collectContext
                val emissionContext = collectContext.get(key)
                if (key === ParentJob.Key) {
                    val originalChildJob = emissionContext as ParentJob?
                    var childJob: ParentJob? = element as ParentJob
                    var emissionParent: ParentJob? = null
                    // Skip over scope coroutines to reach the job that actually emits
                    while (childJob != null) {
                        // The walk stops at the collector's own job or at the first job that is
                        // not a ChildHandleNode.
                        if (childJob === originalChildJob || childJob !is ChildHandleNode) {
                            emissionParent = childJob
                            break
                        }
                        // A missing parent handle ends the walk with no emitting parent found.
                        val parent = JobHierarchy.parentHandle.get(childJob) as ChildHandle?
                        childJob = parent?.parent
                    }
                    // Fails if the emitting job is not the collector's job, meaning a different
                    // coroutine emitted.
                    if (emissionParent !== originalChildJob) {
                        throw IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + emissionParent + ", expected child of " + originalChildJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                    }
                    // When the collect context has no job, both sides are null and the job element
                    // adds nothing.
                    if (originalChildJob != null) {
                        acc++
                    }
                } else if (element !== emissionContext) {
                    acc = Integer.MIN_VALUE
                } else {
                    acc++
                }
                return acc
            }

            else -> {
                val state = this.captured as UserHomeUiState
                val index = p1 as Int
                val item = p2 as CommentContent
                // With sort named NEW, item id 5 and index 2, this returns NEW-5-2.
                return state.sort.name + "-" + item.id + "-" + index
            }
        }
    }
}
