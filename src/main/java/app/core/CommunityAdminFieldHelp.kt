/*
 * Renders a help button whose remembered local flag opens an alert dialog. The flag lives only in
 * this composition, so the dialog starts closed each time the button re-enters it.
 */
package app.core

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * 字段的说明按钮，点击后以对话框显示标题和说明文字。
 */
@Composable
fun CommunityAdminFieldHelp(title: String, explanation: String) {
    var shown by remember { mutableStateOf(false) }
    // The accessibility label joins the title with the button text, so several help buttons read
    // differently.
    TextButton(
        onClick = { shown = true },
        modifier = Modifier.semantics { contentDescription = "${title}说明" }
    ) { Text("说明") }

    if (shown) {
        // Tapping outside and the confirm button both clear the flag, which removes the dialog.
        AlertDialog(
            onDismissRequest = { shown = false },
            confirmButton = { TextButton(onClick = { shown = false }) { Text("知道了") } },
            title = { Text(title) },
            text = { Text(explanation) }
        )
    }
}
