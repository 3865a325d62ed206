/*
 * Renders a screen of comics tied to one topic, built with Jetpack Compose. ComicPostsRoute gets a
 * ComicPostsViewModel through its factory and collects its uiState. It runs two keyed effects and
 * passes remembered method references to the stateless ComicPostsScreen. The screen builds a
 * Scaffold from the back and publish callbacks, the snackbar host and the state. ComicPostsContent
 * picks one of four bodies from the state: loading, error, empty or list. The card and chip
 * helpers below share chipShape and the top-level cardShape, so corners match across the screen.
 */
@file:JvmName("ComicPostsScreenKt")

package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ImageNotSupported
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.sybevel.compose.ui.screens.community.ComicPostsViewModel
import com.sybevel.compose.ui.screens.community.ComicPostsViewModelFactory

/**
 * Shared by ComicPostsInfoChip and ComicPostsMetricPill so both draw with the same 8dp corners. As
 * a top-level value it is built once and reused on every recomposition.
 */
private val chipShape = RoundedCornerShape(8.dp)

/**
 * Shows the message in the shared full-screen state card. Its action button calls onRetry through
 * the card's onClick.
 */
@Composable
fun ComicPostsErrorState(message: String, onRetry: () -> Unit, modifier: Modifier) {
    ComicPostsStateCard(
        title = "作品相关加载失败",
        message = message,
        actionLabel = "重新加载",
        icon = Icons.Outlined.Refresh,
        onClick = onRetry,
        modifier = modifier
    )
}

/**
 * The card has no click handler of its own; onClick, header and index all go to HeaderCardContent
 * to use.
 */
@Composable
fun ComicPostsHeaderCard(header: PostSummary, index: Int, onClick: () -> kotlin.Unit) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp)
    ) {
        HeaderCardContent(onClick, header, index)
    }
}

/**
 * Shown in place of a cover when the URL is blank. The null contentDescription keeps accessibility
 * services from announcing this decorative icon.
 */
@Composable
fun ComicPostsImageFallback() {
    Icon(
        imageVector = Icons.Outlined.ImageNotSupported,
        contentDescription = null,
        modifier = Modifier.size(28.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * The icon parameter is optional and defaults to null; it is passed unchanged to InfoChipContent
 * with the text.
 */
@Composable
fun ComicPostsInfoChip(text: String, icon: ImageVector? = null) {
    Surface(
        shape = chipShape,
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    ) {
        InfoChipContent(icon, text)
    }
}

/**
 * Uses the same padding and spacing as the loading and empty states. Content therefore keeps the
 * same insets when the body switches between them.
 */
@Composable
fun ComicPostsList(
    uiState: ComicPostsUiState,
    onLoadNextPage: () -> kotlin.Unit,
    onComicClick: (CommunityRelatedComic) -> kotlin.Unit,
    onFavoriteClick: (CommunityRelatedComic) -> kotlin.Unit,
    onPublishClick: () -> kotlin.Unit,
    modifier: Modifier
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = AdminListContentLambda(uiState, onPublishClick, onLoadNextPage, onComicClick, onFavoriteClick)
    )
}

/**
 * Placeholder list shown during the first load, laid out like the real list so the swap does not
 * shift the layout.
 */
@Composable
fun ComicPostsLoadingState(modifier: Modifier) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = Accessor(1)
    )
}

@Composable
fun ComicPostsMetricPill(icon: ImageVector, text: String) {
    Surface(
        shape = chipShape,
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    ) {
        MetricPillContent(icon, text)
    }
}

/**
 * The default model comes from viewModel with the factory. The factory arguments only matter when
 * no view model of this type already exists in the current owner's store; otherwise the existing
 * instance is returned.
 */
@Composable
fun ComicPostsRoute(
    topicId: String,
    repository: ForumApi,
    userTokenStore: SessionStore,
    refreshBus: RefreshBus,
    onBackClick: () -> kotlin.Unit,
    onNavigateLogin: () -> kotlin.Unit,
    onNavigateComicDetail: (CommunityRelatedComic) -> kotlin.Unit,
    onNavigateCreatePost: () -> kotlin.Unit,
    modifier: Modifier = Modifier,
    pageId: Long,
    model: ComicPostsViewModel = viewModel(
        factory = ComicPostsViewModelFactory(topicId, repository, userTokenStore, refreshBus)
    )
) {
    // Each new value emitted by uiState triggers a recomposition with the latest state.
    val state by model.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the model, this job starts once and restarts only when the model instance changes,
    // not on every recomposition. It receives the navigation callbacks and the snackbar host
    // state.
    LaunchedEffect(model) {
        ViewModelEffectJob(model, onNavigateLogin, onNavigateComicDetail, onNavigateCreatePost, snackbarHostState)
    }

    // Keyed on pageId, so a new pageId cancels the running effect and starts CommentPageLoadEffect
    // again with the new value.
    LaunchedEffect(pageId) {
        CommentPageLoadEffect(pageId, model)
    }

    // Remembering against the model keeps each callback the same object across recompositions.
    // Children then get unchanged parameters, and new references are made only for a different
    // model.
    val onRetry = remember(model) { model::retry }
    val onLoadNextPage = remember(model) { model::loadNextPage }
    val onComicClick = remember(model) { model::onComicClick }
    val onFavoriteClick = remember(model) { model::onFavoriteClick }
    val onPublishClick = remember(model) { model::onPublishClick }

    ComicPostsScreen(
        uiState = state,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onRetryClick = onRetry,
        onLoadNextPage = onLoadNextPage,
        onComicClick = onComicClick,
        onFavoriteClick = onFavoriteClick,
        onPublishClick = onPublishClick,
        modifier = modifier
    )
}

/**
 * Holds no state of its own: everything it draws comes from uiState, and every user action leaves
 * through a callback.
 */
@Composable
fun ComicPostsScreen(
    uiState: ComicPostsUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> kotlin.Unit,
    onRetryClick: () -> kotlin.Unit,
    onLoadNextPage: () -> kotlin.Unit,
    onComicClick: (CommunityRelatedComic) -> kotlin.Unit,
    onFavoriteClick: (CommunityRelatedComic) -> kotlin.Unit,
    onPublishClick: () -> kotlin.Unit,
    modifier: Modifier
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = ScaffoldTopBarContent(onBackClick, onPublishClick),
        snackbarHost = ScaffoldSnackbarContent(snackbarHostState),
        containerColor = MaterialTheme.colorScheme.background,
        content = ScaffoldBodyContent(uiState, onRetryClick, onLoadNextPage, onComicClick, onFavoriteClick, onPublishClick)
    )
}

/**
 * Tinted block at 0.68 alpha of surfaceVariant, drawn with cardShape so skeletons match the real
 * cards' outline.
 */
@Composable
fun ComicPostsSkeletonBlock(modifier: Modifier) {
    Surface(
        modifier = modifier,
        shape = cardShape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.68f),
        content = ComicPostsComposables.skeletonContent
    )
}

/**
 * Centres a full-width card inside the available space, with 16dp padding around it.
 */
@Composable
fun ComicPostsStateCard(
    title: String,
    message: String,
    actionLabel: String,
    icon: ImageVector,
    onClick: () -> kotlin.Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.fillMaxSize().padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = cardShape,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 1.dp
        ) {
            StateCardContent(title, message) { StateCardAction(icon, actionLabel, onClick) }()
        }
    }
}

/**
 * The button is disabled while isLoading is true, so a tap cannot call onClick again during that
 * time.
 */
@Composable
fun FavoriteActionButton(isFavorite: Boolean, isLoading: Boolean, onClick: () -> kotlin.Unit) {
    TextButton(onClick = onClick, enabled = !isLoading) {
        FavoriteButtonContent(isLoading, isFavorite)
    }
}

/**
 * The whole card calls onClick. The favorite action has its own callback, which goes to
 * ComicPostCardContent with the comic and its favorite flag.
 */
@Composable
fun ComicPostComicCard(
    comic: CommunityRelatedComic,
    isFavorite: Boolean,
    onClick: () -> kotlin.Unit,
    onFavoriteClick: () -> kotlin.Unit
) {
    ElevatedCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp)
    ) {
        ComicPostCardContent(onFavoriteClick, comic, isFavorite).invoke(this)
    }
}

/**
 * The box is clipped to cardShape and filled with surfaceVariant, so the area is already shaped
 * and coloured before any image arrives.
 */
@Composable
fun ComicPostsCover(
    coverUrl: String,
    contentDescription: String,
    modifier: Modifier
) {
    Box(
        modifier = modifier
            .clip(cardShape)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        // isBlank is true for an empty or whitespace-only URL, so such values show the fallback
        // icon and never start an image request.
        if (coverUrl.isBlank()) {
            ComicPostsImageFallback()
        } else {
            // Crop scales the image to fill the clipped box and trims any overflow instead of
            // letterboxing it.
            AsyncImage(
                model = coverUrl,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                placeholder = ComicPostsComposables.coverPlaceholder,
                error = ComicPostsComposables.coverError,
                fallback = ComicPostsComposables.coverFallback,
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * Even with no comics, this still receives the topic header and the publish callback and hands
 * them to CallbackLambda.
 */
@Composable
fun ComicPostsEmptyState(header: PostSummary, onPublishClick: () -> kotlin.Unit, modifier: Modifier) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = CallbackLambda(5, header, onPublishClick)
    )
}

@Composable
fun ComicPostsContent(
    uiState: ComicPostsUiState,
    onRetryClick: () -> kotlin.Unit,
    onLoadNextPage: () -> kotlin.Unit,
    onComicClick: (CommunityRelatedComic) -> kotlin.Unit,
    onFavoriteClick: (CommunityRelatedComic) -> kotlin.Unit,
    onPublishClick: () -> kotlin.Unit,
    modifier: Modifier
) {
    val isInitialLoading = uiState.isInitialLoading
    val errorMessage = uiState.errorMessage
    val comics = uiState.comics

    // Branch order decides the result. Initial loading wins even if an error is set. The error
    // screen appears only when no comics are loaded, so an error with 3 loaded comics falls to the
    // list and keeps them visible. No error and an empty list gives the empty state.
    when {
        isInitialLoading -> ComicPostsLoadingState(modifier)
        errorMessage != null && comics.isEmpty() -> ComicPostsErrorState(errorMessage, onRetryClick, modifier)
        !uiState.isInitialLoading && uiState.errorMessage == null && uiState.comics.isEmpty() -> ComicPostsEmptyState(
            uiState.header,
            onPublishClick,
            modifier
        )
        else -> ComicPostsList(uiState, onLoadNextPage, onComicClick, onFavoriteClick, onPublishClick, modifier)
    }
}
