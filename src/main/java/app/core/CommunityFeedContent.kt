/*
 * Picks one of three screen states from the feed state: a loading indicator, an error with retry,
 * or the post list. Each of the three gets the same innerPadding modifier.
 */
package app.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Feed 内容区：依次处理加载、错误（无数据时）与列表三种状态
 */
@Composable
fun CommunityFeedContent(
    state: FeedKeyHost,
    listState: FeedListState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onPostClick: (Int) -> Unit,
    onLikePost: (PostItem) -> Unit,
    onSharePost: (PostItem) -> Unit,
    onShowComments: (PostItem) -> Unit,
    onAvatarClick: (PostItem) -> Unit,
    onLongClickUser: (PostItem) -> Unit,
    onFabClick: () -> Unit,
    emptyContent: @Composable (String?, () -> Unit, Modifier) -> Unit,
    header: @Composable () -> Unit,
    innerPadding: PaddingValues,
) {
    val isLoading = state.isLoading
    val feedError = state.errorMessage
    when {
        // Loading is checked first, so during a refresh the list is hidden even if items are
        // already present.
        isLoading ->
            FeedStateComponents.LoadingState(modifier = Modifier.padding(innerPadding))
        // An error replaces the list only when there are no items. With items present, the error
        // is not shown here and the list stays. Retry calls onRefresh.
        feedError != null && state.items.isEmpty() ->
            FeedStateComponents.ErrorState(
                message = feedError,
                onRetry = onRefresh,
                modifier = Modifier.padding(innerPadding),
            )
        else -> {
            // 列表内容：以 Scaffold 的 innerPadding 作为外层边距
            CommunityFeedList(
                state,
                listState = listState,
                onPostClick = onPostClick,
                onLoadMore = onLoadMore,
                onLikePost = onLikePost,
                onShowComments = onShowComments,
                onSharePost = onSharePost,
                onAvatarClick = onAvatarClick,
                onLongClickUser = onLongClickUser,
                onFabClick = onFabClick,
                emptyContent = emptyContent,
                header = header,
                modifier = Modifier.padding(innerPadding),
            )
        }
    }
}
