/*
 * Renders one cached download as a card: a cropped cover beside its title, chapter count with
 * update time, a progress bar and a status line, then a row with read, delete and menu buttons.
 * The entry, both click callbacks and the menu flag all come in through the constructor, so the
 * card keeps no state of its own beyond the remembered progress lambda, and clicks go straight to
 * the callbacks or to the caller's flag.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal class DownloadCacheCardContent(
    private val comic: CacheEntry,
    private val onReadClick: () -> Unit,
    private val onDeleteClick: () -> Unit,
    private val menuExpanded: MutableState<Boolean>
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column's
     * content; the outer Column stacks the info row and the action row with 10dp of padding around
     * both.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Width is fixed at 70dp and the 1.58 ratio sets the height to about 44dp; Crop
                // fills that box and cuts off the overflow, and the surfaceVariant background
                // shows wherever no image is drawn, such as before loading finishes.
                AsyncImage(
                    modifier = Modifier
                        .width(70.dp)
                        .aspectRatio(1.58f)
                        .roundedClip(8.dp)
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    model = comic.coverUrl,
                    contentDescription = comic.title,
                    contentScale = ContentScale.Crop
                )

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text(
                        text = comic.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )

                    Text(
                        text = "${comic.downloaded}/${comic.total.coerceAtLeast(comic.downloaded)} 章 · ${comic.updateTime}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    // Keyed on the entry, so the same lambda survives recompositions until a
                    // different entry arrives; the indicator reads the value through it.
                    val progress = remember(comic) { { comic.progressValue } }
                    LinearProgressIndicator(
                        progress = progress,
                        modifier = Modifier.fillMaxWidth()
                    )

                    ComicStatus(status = comic.status, sizeText = comic.sizeText)
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Button(
                    onClick = onReadClick,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 40.dp),
                    enabled = comic.downloaded > 0,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    Text("阅读")
                }

                TextButton(
                    onClick = onDeleteClick,
                    modifier = Modifier.heightIn(min = 40.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp)
                ) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }

                IconButton(
                    onClick = { menuExpanded.value = true },
                    modifier = Modifier.size(40.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = "更多"
                    )
                }
            }
        }
    }
}
