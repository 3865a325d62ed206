package app.core

import com.sybevel.compose.ui.screens.message.MessageViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Where a message leads: the content's kind (comic, topic, post, comment, comic_comment), its id and title. */
data class MessageTarget(val type: String, val id: String, val title: String, val subtitle: String = "")

/** One message row of the message screen, built from a listed [ActivityItem]. */
data class MessageItem(
    val id: String,
    val type: HistoryType,
    val status: Int,
    val title: String,
    val sender: String,
    val avatar: String,
    val time: String,
    val content: String,
    val quote: String?,
    val target: MessageTarget?,
    /** The listed message, which the detail dialog shows. */
    val source: ActivityItem,
) {
    companion object {
        fun from(item: ActivityItem) = MessageItem(
            id = item.id,
            type = item.type,
            status = item.itemType,
            title = item.title.ifBlank { item.type.label },
            sender = item.user?.nickname.orEmpty(),
            avatar = item.user?.avatar.orEmpty(),
            time = item.addtime,
            content = item.text,
            quote = item.message?.text?.takeIf { it.isNotBlank() },
            target = item.target,
            source = item,
        )
    }
}

/** One tab's list: its rows, the page loads in flight and the last error. */
data class ThreadState(
    val items: List<MessageItem> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: String? = null,
)

data class MessageUiState(
    val tab: HistoryType = HistoryType.System,
    val states: Map<HistoryType, ThreadState> = HistoryType.entries.associateWith { ThreadState() },
    val counts: HistoryCounts = HistoryCounts(0, 0, 0, 0),
    val detail: MessageItem? = null,
) {
    fun copyWithLoading(type: HistoryType, update: (ThreadState) -> ThreadState) =
        copy(states = states + (type to update(states.getValue(type))))
}

/** Unread messages of one tab; system messages are those of the total not counted under another tab. */
fun HistoryCounts.unread(type: HistoryType): Int = when (type) {
    HistoryType.System -> (all - comment - topic - activity).coerceAtLeast(0)
    HistoryType.Comment -> comment
    HistoryType.Topic -> topic
    HistoryType.Activity -> activity
}

/**
 * Loads [page] of [type] for the message screen; a reply whose [requestId] is no longer the
 * type's latest is dropped. [append] adds the rows to the list instead of replacing it.
 */
class RefreshJob(
    private val vm: MessageViewModel,
    private val type: HistoryType,
    private val page: Int,
    private val requestId: Long,
    private val append: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = runCatching { vm.repository.fetchHistoryPage(type, page, 20) }
        if (vm.refreshCounters[type] != requestId) return
        if (append && result.isFailure) vm.loadCounts[type] = page - 1
        vm.mutableState.update { current ->
            val old = current.states.getValue(type)
            val next = result.fold(
                onSuccess = { loaded ->
                    val rows = loaded.items.map(MessageItem::from)
                    ThreadState(items = if (append) (old.items + rows).distinctBy { it.id } else rows, hasMore = loaded.hasMore)
                },
                onFailure = { e ->
                    old.copy(loading = false, loadingMore = false, error = vm.errorMessage(e, "${type.label}消息加载失败"))
                },
            )
            current.copy(
                states = current.states + (type to next),
                counts = result.getOrNull()?.counts ?: current.counts,
            )
        }
    }
}
