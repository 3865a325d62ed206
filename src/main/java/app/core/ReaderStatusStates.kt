/*
 * Provides the reader's full-screen status views for loading, empty, locked and error, each drawn
 * as a black box with its content centered. All four delegate to ReaderCenteredState, and all but
 * loading first add 32dp padding to the caller's modifier.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ReaderLoadingState(modifier: Modifier) = ReaderCenteredState(modifier) {
    ReaderLoadingContent()
}

@Composable
fun ReaderEmptyState(modifier: Modifier) = ReaderCenteredState(modifier.padding(32.dp)) {
    ReaderEmptyContent()
}

@Composable
fun ReaderLockedState(modifier: Modifier) = ReaderCenteredState(modifier.padding(32.dp)) {
    ReaderLockedContent()
}

@Composable
fun ReaderErrorState(message: String, onRetryClick: () -> Unit, modifier: Modifier) = ReaderCenteredState(modifier.padding(32.dp)) {
    ReaderErrorContent(message, onRetryClick)
}

/**
 * The caller's modifier comes before fillMaxSize and background, so the 32dp padding added by the
 * empty, locked and error states stays outside the black fill and leaves a 32dp unpainted margin.
 */
@Composable
fun ReaderCenteredState(modifier: Modifier, content: @Composable () -> Unit) = Box(
    modifier = modifier
        .fillMaxSize()
        .background(Color.Black),
    contentAlignment = Alignment.Center
) { Column(horizontalAlignment = Alignment.CenterHorizontally) { content() } }
