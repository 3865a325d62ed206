/*
 * Holds ready-made Compose content as top-level lambda values. The RowScope ones fit the content
 * slot of Material 3 buttons, and the LazyItemScope ones are passed as item content in lazy lists.
 * Each value is created once when the file's values are first initialised, so every caller and
 * every recomposition gets the same lambda instance. No lambda uses its receiver or any outside
 * state.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// ---------------- COMMUNITY / DOWNLOAD CACHE ----------------

val viewPendingUsersLabel: (@Composable RowScope.() -> Unit) = { Text("查看待确认用户") }
val reportScreenItem: (@Composable LazyItemScope.() -> Unit) = { reportNoteCard() }
val cancelTitleLabel: (@Composable RowScope.() -> Unit) = { Text("取消佩戴") }
val noTitlesItem: (@Composable LazyItemScope.() -> Unit) = { Text("还没有可佩戴的称号。获得称号后会显示在这里。") }
val refreshLabel: (@Composable RowScope.() -> Unit) = { Text("刷新") }
val normalLoginLabel: (@Composable RowScope.() -> Unit) = { Text("普通账号登录") }
val confirmOriginalLabel: (@Composable RowScope.() -> Unit) = { Text("确认原操作结果") }
/**
 * Colour and type style are read from MaterialTheme each time this composes, so they follow
 * whatever theme surrounds the list item.
 */
val honorTitleItem: (@Composable LazyItemScope.() -> Unit) = { Text(
    "佩戴已获得的荣誉称号，在帖子和评论中展示。称号不改变管理员权限或 VIP 权益。",
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.bodyMedium
) }
val removeUnsentImageLabel: (@Composable RowScope.() -> Unit) = { Text("移除未发送图片") }
val deleteLabel: (@Composable RowScope.() -> Unit) = { Text("删除") }
val cancelLabel: (@Composable RowScope.() -> Unit) = { Text("取消") }
val retryLabel: (@Composable RowScope.() -> Unit) = { Text("重试") }

// ---------------- DOWNLOAD SELECT ----------------

val goLoginLabel: (@Composable RowScope.() -> Unit) = { Text("去登录") }
val knownLabel: (@Composable RowScope.() -> Unit) = { Text("我知道了") }
val selectAllLabel: (@Composable RowScope.() -> Unit) = { Text("全选") }
/**
 * Shows the same text as retryLabel and retryHistoryLabel but is a separate instance, so each can
 * be changed without touching the others.
 */
val retryOutlinedLabel: (@Composable RowScope.() -> Unit) = { Text("重试") }
val viewVipLabel: (@Composable RowScope.() -> Unit) = { Text("查看 VIP 权益") }

// ---------------- HELP / HISTORY ----------------

val feedbackItem: (@Composable LazyItemScope.() -> Unit) = { headerCard(null) }
val helpItem: (@Composable LazyItemScope.() -> Unit) = { helpHeaderCard(null) }
val retryHistoryLabel: (@Composable RowScope.() -> Unit) = { Text("重试") }

// ---------------- INVITE CARDS ----------------

val rulesItem: (@Composable LazyItemScope.() -> Unit) = {
    inviteSubtitle(6, null, "规则说明")
}

/**
 * Named arguments keep title and text from being swapped, since both are strings.
 */
val emptyInviteItem: (@Composable LazyItemScope.() -> Unit) = {
    InviteEmptyCard(
        title = "暂无邀请记录",
        text = "分享邀请码给好友，成功后会自动统计奖励。",
        modifier = null,
        checkStatus = false
    )
}

val inviteListItem: (@Composable LazyItemScope.() -> Unit) = { RecordsLoadingCard(null) }

/**
 * Despite its name, this is list item content, not a button label. It pairs with
 * friendRegisterItem, which passes 2 where this passes 1.
 */
val copyInviteCodeLabel: (@Composable LazyItemScope.() -> Unit) = {
    InviteStepRow(1, null, "复制邀请码", "把邀请码发给好友")
}

val rewardItem: (@Composable LazyItemScope.() -> Unit) = {
    inviteSubtitle(6, null, "好友达标奖励")
}

val inviteFlowItem: (@Composable LazyItemScope.() -> Unit) = {
    inviteSubtitle(6, null, "邀请流程")
}

val friendRegisterItem: (@Composable LazyItemScope.() -> Unit) = {
    InviteStepRow(2, null, "好友注册登录", "好友填写你的邀请码")
}

val recordItem: (@Composable LazyItemScope.() -> Unit) = {
    SectionHeader(
        "邀请记录",
        "好友注册后的奖励记录会显示在这里",
        null,
        0L
    )
}

/**
 * Uses the same theme colour and style as honorTitleItem, so both read as secondary text.
 */
val noMoreRulesItem: (@Composable LazyItemScope.() -> Unit) = {
    Text("暂无更多邀请规则",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Has the RowScope receiver, so it fits a button content slot rather than a list item.
 */
val loadMoreLabel: (@Composable RowScope.() -> Unit) = { Text("加载更多") }
