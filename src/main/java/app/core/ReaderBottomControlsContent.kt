/*
 * Puts the shared reader controls on a nearly opaque black surface with white content and a small
 * shadow, forwarding every page value and callback unchanged.
 */
package app.core

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Declared as an AnimatedVisibilityScope extension, so callers must invoke it from inside an
 * AnimatedVisibility content lambda.
 */
@Composable
internal fun AnimatedVisibilityScope.ReaderBottomControlsContent(
    currentPage: Int,
    totalPages: Int,
    onPageChange: (Int) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onCatalog: () -> Unit,
    onSettings: () -> Unit,
    showProgress: Boolean,
) {
    Surface(
        color = Color.Black.copy(alpha = 0.88f),
        contentColor = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 4.dp,
    ) {
        ReaderControlsContent(
            currentPage = currentPage,
            totalPages = totalPages,
            onPageChange = onPageChange,
            onPrevious = onPrevious,
            onNext = onNext,
            onCatalog = onCatalog,
            onSettings = onSettings,
            showProgress = showProgress,
        )
    }
}
