package app.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The comment a reply answers and its author, shown above the reply field. */
data class CommentAuthor(val commentId: String, val userId: String, val name: String, val isRoot: Boolean)

/** The label of the button that stops replying to a comment. */
@Composable
fun CancelReplyButtonContent() = Text("取消")
