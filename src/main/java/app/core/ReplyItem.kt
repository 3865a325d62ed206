package app.core

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Texts shared by the comment screens. */
object Strings {
    const val view_more_replies = "查看更多回复"
}

/**
 * One reply shown under its comment: the name in [userId], "回复 [replyToId]" when it answers
 * someone, then the text ([CommentCardContent] passes the author's and the answered user's names).
 */
@Composable
fun ReplyItem(replyId: String, userId: String, replyToId: String, text: String) {
    val target = if (replyToId.isNotBlank()) " 回复 $replyToId" else ""
    Text("$userId$target：$text", style = MaterialTheme.typography.bodySmall)
}
