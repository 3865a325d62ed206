/*
 * Forwards every detail-screen callback unchanged to ComicDetailBody, turning the inner padding
 * into a padding modifier and the caller's expanded flag into a change callback.
 */
package app.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * The caller owns expandedState and this composable only writes it, so anything reading that state
 * recomposes when the body reports an expand or collapse.
 */
@Composable
fun ComicDetailContent(
  innerPadding: PaddingValues,
  state: ComicDetailUiState,
  onBack: () -> Unit,
  onRetry: () -> Unit,
  onChapterClick: (ChapterItem) -> Unit,
  onReadClick: () -> Unit,
  onTagClick: (String) -> Unit,
  onFavoriteClick: () -> Unit,
  onCommentClick: (String) -> Unit,
  onDownloadClick: () -> Unit,
  onAuthorClick: (String) -> Unit,
  onPageSelected: (Int) -> Unit,
  expandedState: MutableState<Boolean>,
  onRefresh: () -> Unit,
  onLoadMore: () -> Unit,
  onScrollTop: () -> Unit,
  onItemSelected: (Int) -> Unit
) {
  // Nothing is derived here: state and each callback pass straight through, so adding a body
  // parameter means threading it through this signature as well.
  ComicDetailBody(
    state = state,
    onBack = onBack,
    onRetry = onRetry,
    onChapterClick = onChapterClick,
    onReadClick = onReadClick,
    onTagClick = onTagClick,
    onFavoriteClick = onFavoriteClick,
    onCommentClick = onCommentClick,
    onDownloadClick = onDownloadClick,
    onAuthorClick = onAuthorClick,
    onPageSelected = onPageSelected,
    onExpandedChange = { expandedState.value = it },
    onRefresh = onRefresh,
    onLoadMore = onLoadMore,
    onScrollTop = onScrollTop,
    onItemSelected = onItemSelected,
    modifier = Modifier.padding(innerPadding)
  )
}
