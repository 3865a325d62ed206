package app.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

/** The feedback records page: the rows so far, and [nextPage] when the server has more. */
data class FeedbackRecordUiState(
    val items: List<FeedbackRecordItem> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val errorMessage: String? = null,
    val nextPage: Int? = null,
)

sealed interface FeedbackRecordEffect {
    data object NavigateLogin : FeedbackRecordEffect
    data class NavigateDetail(val feedbackId: Long) : FeedbackRecordEffect
    data class ShowMessage(val message: String) : FeedbackRecordEffect
}

/** A top bar with a back button and, when [actionLabel] is given, one text action. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenActionTopBar(title: String, actionLabel: String?, onBackClick: () -> Unit, onActionClick: (() -> Unit)?) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") } },
        actions = { if (actionLabel != null && onActionClick != null) TextButton(onClick = onActionClick) { Text(actionLabel) } },
    )
}
