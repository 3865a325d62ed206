@file:JvmName("DownloadSelectScreenKt")

package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shown in place of the chapter choice while signed out: downloads need an account. */
@Composable
fun DownloadLoginRequired(onLogin: () -> Unit, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("登录后才能下载章节")
        Button(onClick = onLogin) { Text("去登录") }
    }
}
