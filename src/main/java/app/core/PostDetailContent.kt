/*
 * Renders the detail screen of one post, picking a loading, error, empty or list view from the UI
 * state. The list shows the post body first and then a single comment section. The comment order
 * is held as saveable state in the list. Comments are re-sorted from that order and handed down
 * together with a callback that changes it. Every user action is passed up through the callbacks,
 * so this code never changes the UI state itself.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.collections.withIndex

@Composable
fun PostDetailContent(
	uiState: PostDetailUiState,
	onRetryClick: () -> Unit,
	onLoadNextPage: () -> Unit,
	onUserClick: (String) -> Unit,
	onPostCommentClick: () -> Unit,
	onReplyCommentClick: (String) -> Unit,
	onViewAllRepliesClick: (String) -> Unit,
	onPostLikeClick: () -> Unit,
	onCommentLikeClick: (String) -> Unit,
	onMoreClick: () -> Unit,
	onCommentMoreClick: (String) -> Unit,
	onCommentClick: (String) -> Unit,
	onComicClick: (String) -> Unit,
	onUnsupportedContentClick: () -> Unit,
	onImageClick: (String, Int) -> Unit,
	modifier: Modifier
) {
	// The branches are checked in order, so loading wins over an error and an error wins over
	// missing detail. For example, isLoading true with an errorMessage set still shows the loading
	// view.
	when {
		uiState.isLoading -> PostDetailLoadingState(modifier = modifier)
		uiState.errorMessage != null -> PostDetailErrorState(
			message = uiState.errorMessage,
			onRetryClick = onRetryClick,
			modifier = modifier
		)
		// Detail is only null here when nothing is loading and there is no error, so the else
		// branch can pass uiState.detail as non-null.
		uiState.detail == null -> PostDetailEmptyState(modifier = modifier)
		else -> PostDetailList(
			uiState = uiState,
			detail = uiState.detail,
			onRetryClick = onRetryClick,
			onLoadNextPage = onLoadNextPage,
			onUserClick = onUserClick,
			onPostCommentClick = onPostCommentClick,
			onReplyCommentClick = onReplyCommentClick,
			onViewAllRepliesClick = onViewAllRepliesClick,
			onPostLikeClick = onPostLikeClick,
			onCommentLikeClick = onCommentLikeClick,
			onMoreClick = onMoreClick,
			onCommentMoreClick = onCommentMoreClick,
			onCommentClick = onCommentClick,
			onComicClick = onComicClick,
			onUnsupportedContentClick = onUnsupportedContentClick,
			onImageClick = onImageClick,
			modifier = modifier
		)
	}
}

@Composable
fun PostDetailList(
	uiState: PostDetailUiState,
	detail: PostDetail,
	onRetryClick: () -> Unit,
	onLoadNextPage: () -> Unit,
	onUserClick: (String) -> Unit,
	onPostCommentClick: () -> Unit,
	onReplyCommentClick: (String) -> Unit,
	onViewAllRepliesClick: (String) -> Unit,
	onPostLikeClick: () -> Unit,
	onCommentLikeClick: (String) -> Unit,
	onMoreClick: () -> Unit,
	onCommentMoreClick: (String) -> Unit,
	onCommentClick: (String) -> Unit,
	onComicClick: (String) -> Unit,
	onUnsupportedContentClick: () -> Unit,
	onImageClick: (String, Int) -> Unit,
	modifier: Modifier
) {
	// The chosen order is kept per post and starts over when another post is shown
	var currentCommentOrder by rememberSaveable(detail.postId) {
		mutableStateOf(CommentOrder.HOT)
	}
	
	// The list is rebuilt only when the comments list or the chosen order changes, not on every
	// recomposition.
	val sortedComments = remember(uiState.comments, currentCommentOrder) {
		when (currentCommentOrder) {
			CommentOrder.HOT -> {
				// Sorts by hotScore descending, then likeCount descending, then original position
				// ascending, so ties keep the order they arrived in. For example, A(hot 3, likes
				// 9), B(hot 5, likes 1) and C(hot 5, likes 4) become C, B, A.
				uiState.comments
					.withIndex()
					.sortedWith(
						compareByDescending<IndexedValue<CommentTree>> { it.value.hotScore }
							.thenByDescending { it.value.likeCount }
							.thenBy { it.index }
					)
					.map { it.value }
			}
			
			// Timeline order is the list exactly as the state holds it, with no sort applied.
			CommentOrder.TIMELINE -> {
				uiState.comments
			}
		}
	}
	
	LazyColumn(
		modifier = modifier.fillMaxSize(),
		contentPadding = PaddingValues(bottom = 20.dp),
		verticalArrangement = Arrangement.spacedBy(0.dp)
	) {
		// The column has only these two fixed-key items, and every comment is drawn inside the
		// comment section item.
		item(key = "post_body", contentType = "post_body") {
			// showActions is true here, so the post body shows its reply and like actions.
			PostBodyCard(
				detail = detail,
				onUserClick = { onUserClick(detail.authorId) },
				onMoreClick = onMoreClick,
				onImageClick = onImageClick,
				onComicClick = onComicClick,
				onUnsupportedContentClick = onUnsupportedContentClick,
				onReplyClick = onPostCommentClick,
				showActions = true,
				onLikeClick = onPostLikeClick
			)
		}
		
		// The section gets the raw uiState and the already sorted list. Changing the order writes
		// to currentCommentOrder, and that sets off the re-sort above.
		item(key = "comment_section", contentType = "comment_section") {
			CommentSection(
				postId = detail.postId,
				uiState = uiState,
				onRetryClick = onRetryClick,
				onUserClick = onUserClick,
				onPostCommentClick = onPostCommentClick,
				onReplyCommentClick = onReplyCommentClick,
				onLoadNextPage = onLoadNextPage,
				onViewAllRepliesClick = onViewAllRepliesClick,
				onLikeClick = onCommentLikeClick,
				onMoreClick = onCommentMoreClick,
				onCommentClick = onCommentClick,
				onImageClick = onImageClick,
				onComicClick = onComicClick,
				onUnsupportedContentClick = onUnsupportedContentClick,
				commentOrder = currentCommentOrder,
				onCommentOrderChange = { currentCommentOrder = it },
				sortedComments = sortedComments
			)
		}
	}
}

/**
 * Wraps the post body in a flat, full-width card with square corners and no elevation, passing
 * every argument on unchanged to PostBodyCardContent.
 */
@Composable
fun PostBodyCard(
	detail: PostDetail,
	onUserClick: () -> Unit,
	onReplyClick: () -> Unit,
	onLikeClick: () -> Unit,
	showActions: Boolean,
	onMoreClick: () -> Unit,
	onComicClick: (String) -> Unit,
	onUnsupportedContentClick: () -> Unit,
	onImageClick: (String, Int) -> Unit,
) {
	Card(
		modifier = Modifier.fillMaxWidth(),
		shape = RoundedCornerShape(0.dp),
		colors = CardDefaults.cardColors(
			containerColor = MaterialTheme.colorScheme.surface
		),
		elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
	) {
		PostBodyCardContent(
			detail = detail,
			onUserClick = onUserClick,
			onMoreClick = onMoreClick,
			onImageClick = onImageClick,
			onComicClick = onComicClick,
			onUnsupportedContentClick = onUnsupportedContentClick,
			onReplyClick = onReplyClick,
			showActions = showActions,
			onLikeClick = onLikeClick,
		)
	}
}
