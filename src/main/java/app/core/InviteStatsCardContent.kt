/*
 * Renders the invite statistics block of a card from an InviteState. It picks one of two rows of
 * compact stat items based on whether the state reports valid invites. With valid invites, three
 * equal-width items show the valid, pending and rewarded counts. Otherwise two equal-width items
 * show the invite count and the coins earned. In each row, only the first item is drawn with
 * isLarge set.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Declared on ColumnScope so callers can place it straight inside a card's column; it keeps no
 * remembered state and reads only fields of state.
 */
@Composable
fun ColumnScope.InviteStatsCardContent(state: InviteState) {
    // Takes the full width with a 10dp inset on every side, and children line up at the start
    // edge.
    Column(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
    ) {
        // hasValidInvites alone picks the layout, so pendingInvites and rewardedInvites are never
        // shown in the fallback and coinCount is never shown with valid invites; every item has
        // weight 1f, so the row width left after the 8dp gaps is split three ways here and two
        // ways below.
        if (state.hasValidInvites) {
            // 有有效邀请数据，显示邀请相关数据
            Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
            ) {
                // 有效邀请
                InviteCompactStatItem(
                        modifier = Modifier.weight(1f),
                        icon = Icons.Outlined.Person,
                        label = "有效邀请",
                        value = state.validInvites,
                        unit = "人",
                        isLarge = true
                )

                // 待达标
                InviteCompactStatItem(
                        modifier = Modifier.weight(1f),
                        icon = Icons.Outlined.Info,
                        label = "待达标",
                        value = state.pendingInvites,
                        unit = "人",
                        isLarge = false
                )

                // 已发奖励
                InviteCompactStatItem(
                        modifier = Modifier.weight(1f),
                        icon = Icons.Outlined.CardGiftcard,
                        label = "已发奖励",
                        value = state.rewardedInvites,
                        unit = "次",
                        isLarge = false
                )
            }
        } else {
            // 没有有效邀请数据，显示金币信息
            Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
            ) {
                // 邀请人数
                InviteCompactStatItem(
                        modifier = Modifier.weight(1f),
                        icon = Icons.Outlined.Person,
                        label = "邀请人数",
                        value = state.inviteCount,
                        unit = "人",
                        isLarge = true
                )

                // 金币信息
                InviteCompactStatItem(
                        modifier = Modifier.weight(1f),
                        icon = Icons.Outlined.AccountBalanceWallet,
                        label = "已获得金币",
                        value = state.coinCount,
                        unit = "金币",
                        isLarge = false
                )
            }
        }
    }
}
