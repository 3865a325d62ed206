/*
 * Fills a row with the profile background button's content: a small spinner and an uploading label
 * while uploading, otherwise an image icon and a change-background label.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.ProfileBackgroundButtonContent(uploading: Boolean) {
    if (uploading) {
        CircularProgressIndicator(modifier = Modifier.size(17.dp), strokeWidth = 2.dp)
        RowSpacer(6, Modifier)
        Text("上传中")
    } else {
        // With a null content description, accessibility services read only the label beside the
        // icon.
        Icon(Icons.Outlined.Image, contentDescription = null, modifier = Modifier.size(17.dp))
        RowSpacer(6, Modifier)
        Text("更换背景")
    }
}
