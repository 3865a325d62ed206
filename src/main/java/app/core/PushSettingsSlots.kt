package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The labels of the notification permission card's two buttons. */
object PushSettingsSlots {
    val grantContent: @Composable RowScope.() -> Unit = { Text("允许通知") }
    val denyContent: @Composable RowScope.() -> Unit = { Text("暂不开启") }
}
