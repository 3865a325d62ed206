package app.core

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The round badge at the start of a VIP package row. */
@Composable
internal fun VipPackageBadge() {
    Text("VIP", Modifier.padding(horizontal = 10.dp, vertical = 8.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
}

object SpacerHelper {
    /** A horizontal gap of [width] dp in a row. */
    @Composable
    fun spacer(width: Int) = Spacer(Modifier.width(width.dp))

    /** A count followed by its unit, e.g. "30 天会员". */
    fun countLabel(count: Int, suffix: String): String = "$count$suffix"

    /** The reply header's name for [countLabel]. */
    fun withSuffix(count: Int, suffix: String): String = countLabel(count, suffix)
}

/** The reply bar's character counter, e.g. "12/200": [SpacerHelper.countLabel]. */
internal fun formatCounter(count: Int, suffix: String): String = SpacerHelper.countLabel(count, suffix)
