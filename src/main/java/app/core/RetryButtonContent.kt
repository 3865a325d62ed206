/*
 * Shows an 18 dp spinner in place of the fixed retry label while loading is true, so the row holds
 * exactly one of the two.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.RetryButtonContent(loading: Boolean) {
    if (loading) {
        CircularProgressIndicator(modifier = Modifier.height(18.dp), strokeWidth = 2.dp)
    } else {
        Text("重新检测")
    }
}
