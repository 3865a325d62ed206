/*
 * Holds the invite page's UI state and the list parts that draw it, covering the code, stats,
 * rules and rewards cards and the records section. The parts only read InviteUiState and send user
 * actions back through the callbacks they are given. InviteStatsCard alone uses mutable state:
 * InviteStatsState's flag both shows the tiers and drives a scroll of the passed LazyListState.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The invite page: the overview (invite/index) and the invited users (invite/lists). */
data class InviteUiState(
    val invite: InviteState? = null,
    val parties: List<InviteRecord> = emptyList(),
    val step: Int = 1,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isDismissed: Boolean = false,
    val loginRequired: Boolean = false,
    val infoError: String? = null,
    val errorDetail: String? = null,
) {
    // The names the first commit's inviteListContent reads.
    val records get() = parties
    /**
     * Each getter reads through to its backing field (isLoading, errorDetail, infoError), so no
     * value is stored twice.
     */
    val isRecordsLoading get() = isLoading
    val recordsError get() = errorDetail
    val overviewError get() = infoError
}

/** The invite page's overview (invite/index). */
typealias InviteOverview = InviteState

/** Whether the stats card shows the reward tiers; opening them scrolls the card to the top of the list. */
class InviteStatsState {
    /**
     * Snapshot state, so a toggle recomposes InviteStatsCard and restarts its LaunchedEffect keyed
     * on this flag.
     */
    var showTiers by mutableStateOf(false)
}

@Composable
fun InviteCodeCard(overview: InviteOverview, onCopyCode: (String) -> Unit, onShareInvite: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        ListItem(
            headlineContent = { Text(overview.inviteCode.ifBlank { "暂无邀请码" }, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) },
            overlineContent = { Text("我的邀请码") },
            supportingContent = { Text("每邀请一位好友可得 ${overview.claimRewardName}") },
            trailingContent = {
                Row {
                    TextButton(onClick = { onCopyCode(overview.inviteCode) }) { Text("复制") }
                    TextButton(onClick = onShareInvite, enabled = overview.inviteCode.isNotBlank()) { Text("分享") }
                }
            },
        )
    }
}

@Composable
fun InviteStatsCard(overview: InviteOverview, statsState: InviteStatsState, listState: LazyListState) {
    // Taps toggle the tiers only when effectiveTiers is non-empty; with no tiers, the click is
    // disabled.
    Card(Modifier.fillMaxWidth().clickable(enabled = overview.effectiveTiers.isNotEmpty()) { statsState.showTiers = !statsState.showTiers }) {
        InviteStatsCardContent(overview)
        if (statsState.showTiers) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A blank label falls back to a sentence built from minReadMinutes. The reward
                // follows, and completed tiers get a suffix.
                overview.effectiveTiers.forEach { tier ->
                    Text("${tier.label.ifBlank { "阅读满 ${tier.minReadMinutes} 分钟" }}：${tier.reward}" + if (tier.completed) "（已达成）" else "", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
    // Reruns on every toggle. It scrolls only when opening, and only if the item keyed
    // "invite-stats" is among the visible items; otherwise nothing moves.
    LaunchedEffect(statsState.showTiers) {
        val card = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == "invite-stats" }
        if (statsState.showTiers && card != null) listState.animateScrollToItem(card.index)
    }
}

@Composable
fun InviteRulesEntry(onRulesClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onRulesClick)) {
        ListItem(headlineContent = { Text("邀请规则") }, trailingContent = { Text("查看") })
    }
}

@Composable
fun LazyItemScope.InviteRewardsCard(overview: InviteOverview) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        rewardItem()
        // The invitee rule is kept only when inviteeRewardEnabled; otherwise it becomes "" and the
        // blank filter drops it. When both texts are blank, no card is drawn.
        val lines = listOf(overview.effectiveRuleText, overview.inviteeRewardRuleText.takeIf { overview.inviteeRewardEnabled }.orEmpty()).filter { it.isNotBlank() }
        if (lines.isNotEmpty()) Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { lines.forEach { Text(it, style = MaterialTheme.typography.bodySmall) } }
        }
    }
}

/** A failed load's message with its retry ([InviteUiState.overviewError] or [InviteUiState.recordsError]). */
@Composable
private fun InviteErrorRow(message: String?, onRetry: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null message shows as empty text, and weight(1f) gives the text all the width beside
        // the retry button.
        Text(message.orEmpty(), Modifier.weight(1f))
        TextButton(onClick = onRetry) { Text("重试") }
    }
}

@Composable
fun InviteOverviewError(state: InviteUiState, onRetryOverview: () -> Unit) = InviteErrorRow(state.overviewError, onRetryOverview)

@Composable
fun LazyItemScope.InviteRecordTitle() = recordItem()

@Composable
fun LazyItemScope.InviteRecordLoading() = inviteListItem()

@Composable
fun InviteRecordError(state: InviteUiState, onRetryRecords: () -> Unit) = InviteErrorRow(state.recordsError, onRetryRecords)

@Composable
fun LazyItemScope.InviteRecordEmpty() = emptyInviteItem()

@Composable
fun InviteRecordRow(record: InviteRecord, onRecordClick: () -> Unit) {
    // Blank parts are dropped before joining, so no stray " · " appears. When reward_status_text
    // is blank, the trailing text is built from cion.
    ListItem(
        headlineContent = { Text(record.nickname) },
        supportingContent = { Text(listOf(record.addtime, record.invite_status_text, record.reasonText).filter { it.isNotBlank() }.joinToString(" · ")) },
        trailingContent = { Text(record.reward_status_text.ifBlank { "+${record.cion} 金币" }) },
        modifier = Modifier.clickable(onClick = onRecordClick),
    )
}

@Composable
fun InviteRecordFooter(state: InviteUiState, onLoadMoreRecords: () -> Unit) {
    // Load-more shows while hasMore is true and is disabled during isSubmitting. Once hasMore is
    // false, fixed end-of-list text takes its place.
    if (state.hasMore) TextButton(onClick = onLoadMoreRecords, enabled = !state.isSubmitting, content = loadMoreLabel)
    else Text("没有更多了", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
fun InviteBottomSpacer() = Spacer(Modifier.height(24.dp))
