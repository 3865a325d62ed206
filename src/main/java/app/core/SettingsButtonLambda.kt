/*
 * Row-scoped content showing an 18 dp outlined settings icon, a SpacerHelper.spacer(4) gap and the
 * "settings" label. The icon has a null content description, so accessibility services rely on the
 * label alone.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SettingsButtonLambda : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Icon(Icons.Outlined.Settings, null, Modifier.size(18.dp))
        SpacerHelper.spacer(4)
        Text("设置")
    }
}
