package app.core

import androidx.compose.ui.unit.dp

/** Shared sizes of the community screens. */
object Dimens {
    val avatarSize = 40.dp
    val authorRowMinHeight = 48.dp
    val rowVerticalPadding = 10.dp
    val cardPadding = 16.dp
    val coverSize = 72.dp
}
