/*
 * Builds a topic's header card as a composable column. The top holds the cover, the title with an
 * optional summary, and a tag row; below come an optional reward label row, the stats, a divider,
 * a clickable author row and an action row. The class holds the topic, a highlight flag and the
 * callbacks. Each invocation reads its values from the topic and hands them to helper composables
 * such as topicCover, TagRow, topicStats and topicActionRow.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class TopicHeaderContent(private val topic: Topic,private val onClick:()->Unit,private val onAction:()->Unit,private val onTitleClick:()->Unit,private val highlighted: Boolean,private val onLongPress: () -> Unit,) {
    /**
     * Cover, author, summary and title are read into locals once. Everything is then laid out in
     * one column with card padding and 12dp gaps between sections.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable operator fun invoke() { val coverUrl = topic.coverUrl; val authorName = topic.authorName; val summary = topic.summary; val title = topic.title; Column(modifier = Modifier.padding(Dimens.cardPadding), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // Top alignment keeps the cover, the multi-line text block and the tag row aligned at
        // their top edges.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The cover is sized by Dimens.coverSize and shaped through
            // ArrangementHelper.topicShape. A 12dp spacer separates it from the text.
            topicCover(coverUrl, title, ArrangementHelper.topicShape(Modifier.size(Dimens.coverSize), 14)); Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column whatever width the cover and tag row leave. A blank
            // title is replaced by a fixed fallback label and capped at two lines. The summary is
            // drawn only when it is non-blank and is capped at three lines.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) { Text(text = if (title.isBlank()) "未命名话题" else title, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2, style = MaterialTheme.typography.titleLarge); if (summary.isNotBlank()) Text(text = summary, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 3, style = MaterialTheme.typography.bodyMedium) }
            // The highlight flag and the long-press callback go only to this tag row.
            TagRow(topic.tagList, topic.tagStyle, highlighted, onLongPress)
        }
        // Whether to emit this flow row depends on topic.tags, not tagList. An empty tags list
        // skips the row and its 12dp gap entirely.
        if (topic.tags.isNotEmpty()) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { RewardOutlinedLabel(topic, 3) }
        // Only this full-width author row responds to onClick; the rest of the card has no click
        // handler here.
        topicStats(topic); HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant); Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The avatar is drawn from the topic's cover URL at 36dp, with the author name passed
            // alongside.
            AvatarComponents(topic.coverUrl, authorName, 36.dp); Spacer(Modifier.width(10.dp)); Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A blank author name falls back to a fixed label. The subtitle keeps only the
                // non-blank parts, joined with a middle dot, so an empty createdAt leaves just the
                // fixed creation text with no leading separator.
                AuthorNameText(if (authorName.isBlank()) "社区用户" else authorName, communityAuthorIdentity(topic.uid)); Text(text = listOf(topic.createdAt, "创建话题").filter { it.isNotBlank() }.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodySmall)
            }; Icon(imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // onAction and onTitleClick are used only by this bottom action row.
        topicActionRow(topic, onAction, onTitleClick)
    } }
}
