/*
 * Draws a comic's header row, with a clickable cover thumbnail beside a column holding the title,
 * author, score row and tag row. The cover size comes from the width the enclosing
 * BoxWithConstraints offers. The class is itself the composable content lambda, so the comic and
 * both click callbacks live as fields and are handed to the helper composables.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class ComicInfoLayout(
    val comic: ComicDetail,
    val onCoverClick: () -> Unit,
    val onMoreClick: () -> Unit
) : @Composable (BoxWithConstraintsScope) -> Unit {
  @Composable
  override fun invoke(scope: BoxWithConstraintsScope) {
    // Narrow layouts get a smaller cover
    val coverWidth = if (scope.maxWidth < 360.dp) 92.dp else 108.dp
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      verticalAlignment = Alignment.Top
    ) {
      // With an aspect ratio of 0.72 the height follows the width, so a 108.dp cover is 150.dp
      // tall and a 92.dp one is about 127.8.dp.
      CoverThumb(this@ComicInfoLayout.comic, this@ComicInfoLayout.onCoverClick, Modifier.width(coverWidth).aspectRatio(0.72f))
      // Weight gives this column all the width left after the cover and the 12.dp gap, so long
      // text wraps or ellipsizes instead of pushing the cover.
      Column(
        modifier = Modifier.weight(1.0f),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
      ) {
        val title = this@ComicInfoLayout.comic.title
        // Blank titles, including whitespace-only ones, show a fixed placeholder instead of an
        // empty line.
        Text(
          text = if (title.isBlank()) "未命名漫画" else title,
          fontWeight = FontWeight.SemiBold,
          overflow = TextOverflow.Ellipsis,
          maxLines = 2,
          style = MaterialTheme.typography.titleLarge
        )
        Row(
          horizontalArrangement = Arrangement.spacedBy(6.dp),
          verticalAlignment = Alignment.CenterVertically
        ) {
          Icon(Icons.Outlined.Person, null, Modifier.size(17.dp), MaterialTheme.colorScheme.onSurfaceVariant)
          val author = this@ComicInfoLayout.comic.author
          // A blank author falls back to a placeholder in the same way.
          Text(
            text = if (author.isBlank()) "未知作者" else author,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
          )
        }
        // onMoreClick is handed only to the score row, while the cover keeps its own click.
        comicScoreRow(this@ComicInfoLayout.comic, this@ComicInfoLayout.onMoreClick)
        comicTagRow(this@ComicInfoLayout.comic)
      }
    }
  }
}
