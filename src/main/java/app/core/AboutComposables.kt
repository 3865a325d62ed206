package app.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared pieces of the about page. */
object AboutComposables {
    /** The label of the error card's retry button. */
    @Composable
    fun buttonLabel() = Text("重试")
}
