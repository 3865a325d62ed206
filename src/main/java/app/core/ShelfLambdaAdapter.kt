/*
 * A single callback type that writes its argument into one shared MutableState, converting or
 * bounding it first according to kind.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

// kind selects which state update this callback performs
class ShelfLambdaAdapter(
    private val state: MutableState<Any?>,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Each branch casts value to the type it expects, so a mismatched kind and value throws
        // ClassCastException.
        when (kind) {
            0 -> state.value = value as ComicDetailTab
            1 -> state.value = value as CommentItem
            2 -> {
                val root = value as CommunityThreadComment
                // Root and nested reply targets keep the author id, while the kind 11 and default
                // targets keep only id and name.
                state.value = RootReplyTarget(root.id, root.authorId, root.authorName)
            }
            3 -> {
                val reply = value as CommunityThreadReply
                state.value = NestedReplyTarget(reply.id, reply.authorId, reply.authorName)
            }
            // Strings over 255 characters are dropped and the old value stays, unlike kind 9,
            // which truncates a 600-character input to 510.
            4 -> (value as String).let { if (it.length <= 255) state.value = it }
            5 -> state.value = value as Boolean
            6 -> (value as String).let { if (it.length <= 255) state.value = it }
            7 -> state.value = value as Boolean
            8 -> state.value = value as IntSize
            9 -> state.value = (value as String).take(510)
            10 -> state.value = value as CommentOrder
            11 -> {
                val comment = value as Comment
                state.value = CommentReplyTarget(comment.id, comment.authorName)
            }
            12 -> state.value = value as IntSize
            13 -> state.value = (value as String).take(20)
            14 -> state.value = GroupEditorState(value as ShelfGroup)
            15 -> state.value = value as ShelfGroup
            else -> {
                val post = value as CommunityPost
                state.value = PostReplyTarget(post.id, post.authorName)
            }
        }
    }
}
