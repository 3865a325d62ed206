package app.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/** A type's name on one line, cut with an ellipsis within the chip's width. */
@Composable
internal fun ChipLabelContent(type: FeedbackType) {
    Text(type.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
