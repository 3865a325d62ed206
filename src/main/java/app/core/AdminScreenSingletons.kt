package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared slot contents of the admin screens. */
object AdminScreenSingletons {
    /** The label of an admin error card's button. */
    val actionLabel: @Composable RowScope.() -> Unit = { Text("重试") }
}

/** A button's click bound to a callback that takes no argument of its own: passes null. */
class BoundCallback(private val callback: (Any?) -> Unit, val kind: Int) : () -> Unit {
    override fun invoke() = callback(null)
}
