/*
 * Draws the report form as a padded, keyboard-aware lazy column whose items come from an
 * AdminListContentLambda built from the report state and four callbacks.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class CommunityReportContent(
    val reportState: ReportState,
    val onBack: () -> Unit,
    val onReasonChange: (String) -> Unit,
    val onSubmit: (String) -> Unit,
    val onDetailChange: (String) -> Unit,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The given inner padding is applied before imePadding, so the list first clears that
        // padding and then shrinks further for the on-screen keyboard; fillMaxSize comes last.
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .imePadding()
                .fillMaxSize(),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 12.dp,
                end = 16.dp,
                bottom = 20.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = remember(reportState, onBack, onReasonChange, onSubmit, onDetailChange) {
                AdminListContentLambda(
                    reportState,
                    onBack,
                    onReasonChange,
                    onSubmit,
                    onDetailChange,
                )
            },
        )
    }
}
