/*
 * Builds the item sequences of two lazy lists, as LazyListScope extensions called from inside a
 * lazy list's content block. Each function emits fixed leading items and then exactly one state
 * branch for its lower section: loading first, then error when nothing is listed, then empty, then
 * the rows. Every item gets a string key, so Compose can keep item state and scroll position
 * across recompositions.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items

/** Items of the invite screen's list: overview cards followed by the invite records. */
fun LazyListScope.inviteListContent(
    overview: InviteOverview?,
    state: InviteUiState,
    onCopyCode: (String) -> Unit,
    onShareInvite: () -> Unit,
    statsState: InviteStatsState,
    listState: LazyListState,
    onRulesClick: () -> Unit,
    onRetryOverview: () -> Unit,
    onRetryRecords: () -> Unit,
    onRecordClick: () -> Unit,
    onLoadMoreRecords: () -> Unit
) {
    // When overview is null and there is no overviewError, no overview or error item is emitted at
    // all.
    if (overview != null) {
        item(key = "invite-code") { InviteCodeCard(overview, onCopyCode, onShareInvite) }
        item(key = "invite-stats") { InviteStatsCard(overview, statsState, listState) }
        item(key = "invite-rules-entry") { InviteRulesEntry(onRulesClick) }
        item(key = "invite-rewards") { InviteRewardsCard(overview) }
    } else if (state.overviewError != null) {
        item(key = "invite-overview-error") { InviteOverviewError(state, onRetryOverview) }
    }
    item(key = "invite-record-title") { InviteRecordTitle() }
    val isRecordsLoading = state.isRecordsLoading
    val recordsError = state.recordsError
    val records = state.records
    // Loading wins over every other state, so rows already in records are hidden while
    // isRecordsLoading is true.
    if (isRecordsLoading) {
        item(key = "invite-record-loading") { InviteRecordLoading() }
    } else if (recordsError != null && records.isEmpty()) {
        // The error replaces the list only when it is empty; an error with records present falls
        // through to the rows and footer.
        item(key = "invite-record-error") { InviteRecordError(state, onRetryRecords) }
    } else if (!state.isRecordsLoading && records.isEmpty() && recordsError == null) {
        item(key = "invite-record-empty") { InviteRecordEmpty() }
    } else {
        // Record ids must be unique within records, because a lazy list rejects duplicate keys.
        items(records, key = { it.id }) { record -> InviteRecordRow(record, onRecordClick) }
        item(key = "invite-record-footer") { InviteRecordFooter(state, onLoadMoreRecords) }
    }
    item(key = "invite-bottom-safe") { InviteBottomSpacer() }
}

/** Items of the profile screen's list: header, tabs and the paged content of the selected tab. */
fun LazyListScope.profileListContent(
    profile: UserProfile?,
    state: ProfileContentState,
    onTabSelected: (Int) -> Unit,
    onRetry: () -> Unit,
    onItemClick: (ProfileContentItem) -> Unit,
    onLikeClick: (ProfileContentItem) -> Unit,
    onCommentClick: (ProfileContentItem) -> Unit,
    onShareClick: (ProfileContentItem) -> Unit,
    onAuthorClick: (ProfileContentItem) -> Unit,
    onLoginRequired: () -> Unit,
    onLoadMore: () -> Unit
) {
    // Without a profile, the list starts directly at the tabs.
    if (profile != null) {
        item(key = "profile-header") { ProfileHeader(profile) }
    }
    item(key = "tabs") { ProfileTabs(state, onTabSelected) }
    val isLoading = state.isLoading
    val contentItems = state.items
    if (isLoading) {
        item(key = "content-loading") { ProfileContentLoading(state) }
    } else if (state.error != null && contentItems.isEmpty()) {
        item(key = "content-error") { ProfileContentError(state, onRetry) }
    } else if (contentItems.isEmpty()) {
        item(key = "content-empty") { ProfileContentEmpty(state) }
    } else {
        // The tab prefix keeps keys distinct across tabs, so the same id in tab 0 and tab 1 yields
        // "0-7" and "1-7" and no item state carries over when switching.
        items(contentItems, key = { "${state.selectedTab}-${it.id}" }) { contentItem ->
            ProfileContentRow(
                contentItem,
                onItemClick,
                onLikeClick,
                onCommentClick,
                onShareClick,
                onAuthorClick,
                onLoginRequired
            )
        }
        if (state.isLoadingMore) {
            // The key includes the item count, so the loading item is recomposed as a new item
            // after each page grows the list; for example, tab 1 with 20 items gives
            // "pagination-loading-1-20".
            item(key = "pagination-loading-${state.selectedTab}-${contentItems.size}") {
                ProfilePaginationLoading(state, onLoadMore)
            }
        } else {
            // This is shown whenever no next page is loading.
            item(key = "pagination-end") { ProfilePaginationEnd() }
        }
    }
}
