/*
 * Draws the feedback detail page's parts: a header column holding the title, the send time and a
 * card with the written text, and a row of fixed-size thumbnails whose content comes from
 * FeedbackDetailImageThumbContent. Both composables take an optional modifier and use the bare
 * Modifier when it is null.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A feedback's head: its title, when it was sent and what was written. */
@Composable
fun FeedbackDetailHeaderCard(detail: FeedbackDetailHost, modifier: Modifier?) {
    // A null modifier falls back to the bare Modifier; the title block and the content card sit
    // 12dp apart.
    Column((modifier ?: Modifier).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Column {
            Text(detail.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // The created-at text is shown exactly as stored, after the label; nothing here
            // formats it.
            Text("提交时间：${detail.createdAt}", style = MaterialTheme.typography.bodySmall)
        }
        Card(Modifier.fillMaxWidth()) { Text(detail.content, Modifier.padding(12.dp)) }
    }
}

/** The images sent with a feedback, side by side. */
@Composable
fun FeedbackDetailImages(images: List<String>, modifier: Modifier?) {
    // An empty image list gives an empty row; images sit 8dp apart in a single line.
    Row(modifier ?: Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each address gets an 80dp square box, and FeedbackDetailImageThumbContent decides what
        // fills it.
        images.forEach { Box(Modifier.size(80.dp)) { FeedbackDetailImageThumbContent(it) } }
    }
}
