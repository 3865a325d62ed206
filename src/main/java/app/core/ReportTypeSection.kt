/*
 * Renders the report-type section as a required title followed by exactly one of these: a spinner,
 * an inline error with retry, an empty-list message, or a wrapping row of type choices. The
 * selected value and the selection callback come from the caller, so selection state lives outside
 * this composable.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 举报类型区：依次处理加载中、错误、空列表，其余情况用 FlowRow 排列可选类型。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReportTypeSection(
    loading: Boolean,
    error: String?,
    onRetry: () -> Unit,
    types: List<ReportType>,
    selected: String?,
    onSelect: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        requiredSectionTitle("举报类型")
        // Branch order matters: loading hides any error, and an error hides both the empty message
        // and the types. For example, loading=true with an error set still shows the spinner.
        when {
            loading -> Box(modifier = Modifier.fillMaxWidth().heightIn(min = 76.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(26.dp))
            }
            error != null -> reportInlineError(error, onRetry)
            types.isEmpty() -> Text(
                "暂无可选举报类型，请稍后再试",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            else -> FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) { SectionContentLambda(types, selected.orEmpty(), { onSelect(it as String) })(this) }
        }
    }
}
