/*
 * Lays out the header of a download screen: a cropped cover thumbnail, and beside it a column with
 * the title, a subtitle and a fixed notice. The notice says downloaded files go to the app's
 * private directory and are deleted when the app is uninstalled. The function extends ColumnScope,
 * so it can only be called inside a Column, but its own content is a single Row.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.DownloadComicHeaderContent(title: String, subtitle: String, coverModel: String?) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.padding(12.dp)
    ) {
        // At 82dp wide and an aspect ratio of 0.72 (width over height), the cover is about 114dp
        // tall. Clipping comes before the background, so the placeholder fill is rounded too.
        NetImage(
            model = coverModel,
            contentDescription = title,
            modifier = Modifier
                .width(82.dp)
                .aspectRatio(0.72f)
                .roundedClip(8)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop
        )
        // This weight comes from the Row, so the text column takes whatever width is left after
        // the fixed cover and the 12dp gap.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier.weight(1f)
        ) {
            // The title and subtitle each stop at two lines with an ellipsis, so long names cannot
            // make the header grow without limit.
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(
                "下载文件会保存到 App 私有目录，卸载 App 后会一起删除。",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
