/*
 * Renders the filter controls of the community admin management screen, choosing them by section
 * type and turning each choice into a ManagementEvent passed to onEvent instead of changing state
 * directly. The content section shows three chip groups, a keyword field and a local search
 * button. The reports section shows one chip group, and the operations section shows only a note.
 * ChipChoices draws each labelled chip row, and choiceHelp supplies its help text keyed by the
 * label string.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CommunityAdminManagementFilters(
    state: ManagementState,
    onEvent: (ManagementEvent) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        when (state.sectionType) {
            ManagementSectionType.CONTENT -> {
                ChipChoices(
                    label = "内容类型",
                    options = AdminCommunityContentType.entries.map {
                        // Unlike the other groups, no empty "all" option is prepended, so a
                        // content type is always required.
                        it.wire to it.label
                    },
                    selected = state.filter.type.wire,
                    onSelected = { onEvent(ManagementEvent.SetContentType(it)) }
                )
                ChipChoices(
                    label = "审核状态",
                    options = listOf("" to "全部审核") + AdminReviewState.entries.map {
                        it.value to it.label
                    },
                    selected = state.filter.reviewState,
                    onSelected = { onEvent(ManagementEvent.SetReviewState(it)) }
                )
                ChipChoices(
                    label = "管理状态",
                    options = listOf("" to "全部状态") + AdminModerationState.entries.map {
                        it.value to it.label
                    },
                    selected = state.filter.moderationState,
                    onSelected = { onEvent(ManagementEvent.SetModerationState(it)) }
                )
                // Typing only emits KeywordChanged; filtering the loaded items waits for the
                // SearchLocal event from the button below.
                OutlinedTextField(
                    value = state.keyword,
                    onValueChange = { onEvent(ManagementEvent.KeywordChanged(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { CommunityAdminFieldHelp("内容搜索", "只做当前已加载内容的本地搜索，不会调用服务器模糊搜索。") },
                    trailingIcon = { Text("标题、作者或正文片段") },
                    supportingText = { Text("搜索不等于审核，不会修改任何内容。") },
                    singleLine = true
                )
                Button(onClick = { onEvent(ManagementEvent.SearchLocal) }) {
                    Text("本地搜索已加载内容")
                }
            }

            ManagementSectionType.REPORTS -> ChipChoices(
                label = "举报状态",
                options = listOf("" to "全部举报") + AdminReportState.entries.map {
                    it.value to it.label
                },
                selected = state.reportState?.value.orEmpty(),
                onSelected = { onEvent(ManagementEvent.SetReportState(it)) }
            )

            ManagementSectionType.OPERATIONS -> Text(
                text = "只显示当前管理员有权查看的本人操作，不显示其他管理员记录。",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
fun ChipChoices(
    label: String,
    options: List<Pair<String, String>>,
    selected: String,
    onSelected: (String) -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.labelMedium)
        // Help text is looked up by the label string, so a label must match a choiceHelp case
        // exactly to get its own text.
        CommunityAdminFieldHelp(label, choiceHelp(label))
    }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Option values serve as lazy-row keys, so they must be unique within one options list.
        items(options, key = { it.first }) { (value, text) ->
            FilterChip(
                selected = selected == value,
                onClick = { onSelected(value) },
                label = { Text(text) }
            )
        }
    }
}

/**
 * Any label without its own case, including the report-state label, falls through to the report
 * help text.
 */
private fun choiceHelp(label: String): String =
    when (label) {
        "内容类型" -> "必须从服务器支持的话题、帖子、社区回复、漫画评论中选一种，无需自行填写编号，没有单位。例如选帖子只查询帖子。选错仅影响列表范围，不会修改内容。"
        "审核状态" -> "可选筛选。待审核、通过、未通过由服务器记录；选全部表示不限制。没有数字或单位。例如选择待审核查找需要审阅的内容。筛选不会改变状态，审核通过也不会自动解除人工隐藏。"
        "管理状态" -> "可选筛选。正常、隐藏、删除由服务器记录；选全部表示不限制。没有数字或单位。例如选择隐藏查看人工隐藏的内容。筛选不会修改内容，恢复隐藏也不等于审核通过。"
        else -> "可选筛选举报处理结果，选全部表示不限制。没有数字或单位。例如选择待处理查看尚未处理的举报。筛选选错仅影响列表，不会自动处理或删除内容。"
    }
