package app.core

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** One downloaded chapter row of the offline cache. */
data class ChapterRowItem(
    val id: String,
    val bookId: String,
    val chapterId: String,
    val title: String,
    val status: String,
    val summary: String,
    val filePath: String,
)

/** One comic of the offline cache with its chapter downloads. */
data class CacheEntry(
    val comicId: String,
    val title: String,
    val coverUrl: String,
    val downloaded: Int,
    val total: Int,
    val updateTime: String,
    val status: String,
    val sizeText: String,
    val chapters: List<ChapterRowItem>,
) {
    val progressValue: Float get() = downloaded.toFloat() / total.coerceAtLeast(1)
}

/** Ask the app to open a downloaded chapter in the offline reader. */
data class OpenChapterEvent(val comicId: String, val chapterId: String)

/** A message for the user; [MessageEvent] ("text") makes the first commit's [ShowMessage2], which carries it. */
interface MessageEvent

fun MessageEvent(message: String): MessageEvent = ShowMessage2(message)

fun Modifier.roundedClip(radius: Dp): Modifier = clip(RoundedCornerShape(radius))

/** The comic's download status with the space it takes. */
@Composable
fun ComicStatus(status: String, sizeText: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(DownloadRepository3.statusLabel(status), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        Text(sizeText, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
