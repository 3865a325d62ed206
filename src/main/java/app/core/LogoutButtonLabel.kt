package app.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The logout button's label: what it says while signing out. */
@Composable
fun ButtonLabelContent(isSigningOut: Boolean) {
    Text(if (isSigningOut) "正在退出…" else "退出登录")
}
