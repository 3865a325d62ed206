/*
 * Shows a paged list of the user's feedback records. FeedbackRecordRoute reads the view model's
 * state and the session token, starts the first load once a token is present, and turns one-shot
 * effects into navigation calls or snackbars. It then hands the state and the view model's methods
 * down to stateless composables. FeedbackRecordContent picks one whole-screen state (loading,
 * error, empty) or the list. The list ends in a footer that shows a loading-more spinner, a retry
 * for a failed page, or an effect that asks for the next page when it scrolls into view.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.help.FeedbackRecordViewModel
import com.sybevel.compose.ui.screens.help.FeedbackRecordViewModelFactory

/**
 * Connects the view model to navigation and the snackbar. The default model comes from
 * viewModel(), which keeps one instance per ViewModelStoreOwner, so the factory and its repository
 * and userTokenStore are only used when that instance is first created. Later recompositions that
 * pass other arguments reuse the existing model.
 */
@Composable
fun FeedbackRecordRoute(
    repository: ForumApi,
    userTokenStore: SessionStore,
    onBackClick: () -> Unit,
    onNavigateLogin: () -> Unit,
    onNavigateDetail: (Long) -> Unit,
    modifier: Modifier = Modifier,
    model: FeedbackRecordViewModel = viewModel(
        factory = FeedbackRecordViewModelFactory(
            repository = repository,
            userTokenStore = userTokenStore,
        )
    )
) {
    val uiState by model.uiState.collectAsState()
    // The empty initial value means the first composition sees a blank token, so the load guard
    // below skips until the store emits a real token.
    val token by userTokenStore.tokenFlow.collectAsState(initial = "")
    val snackbarHostState = remember { SnackbarHostState() }

    // Reruns each time the token changes, for example after a login. The guard skips the load if
    // items are already held (such as a kept view model on returning to the screen) or a load is
    // running. The guard reads uiState as it was in the composition that started this effect.
    LaunchedEffect(token) {
        if (token.isNotBlank() && uiState.items.isEmpty() && !uiState.loading) {
            model.load(page = 1, append = false)
        }
    }

    // Keyed on the model, so effects are collected once per view model instance and collection is
    // not restarted on recomposition. showSnackbar suspends until the snackbar is dismissed, so
    // later effects wait in collect until then.
    LaunchedEffect(model) {
        model.effects.collect { effect ->
            when (effect) {
                FeedbackRecordEffect.NavigateLogin -> onNavigateLogin()
                is FeedbackRecordEffect.NavigateDetail -> onNavigateDetail(effect.feedbackId)
                is FeedbackRecordEffect.ShowMessage -> snackbarHostState.showSnackbar(effect.message)
            }
        }
    }

    // Passes method references bound to this model, so the screen below never touches the view
    // model itself.
    FeedbackRecordScreen(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onRetryClick = model::refresh,
        onLoadNextPage = model::loadNextPage,
        onRecordClick = model::onRecordClick,
        modifier = modifier
    )
}

/**
 * Only draws the given state. Every user action goes out through the lambdas, so it can be
 * previewed or tested with a hand-built FeedbackRecordUiState.
 */
@Composable
fun FeedbackRecordScreen(
    uiState: FeedbackRecordUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onRecordClick: (FeedbackRecordItem) -> Unit,
    modifier: Modifier
) {
    // The scaffold's innerPadding is applied to the content so the list and the whole-screen
    // states start below the top bar.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ScreenActionTopBar(
                title = "\u53cd\u9988\u8bb0\u5f55",
                actionLabel = null,
                onBackClick = onBackClick,
                onActionClick = null
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        FeedbackRecordContent(
            uiState = uiState,
            onRetryClick = onRetryClick,
            onLoadNextPage = onLoadNextPage,
            onRecordClick = onRecordClick,
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        )
    }
}

@Composable
fun FeedbackRecordContent(
    uiState: FeedbackRecordUiState,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onRecordClick: (FeedbackRecordItem) -> Unit,
    modifier: Modifier
) {
    // Branch order decides what shows. loading is tested first, so a full reload replaces even a
    // filled list with the spinner. A whole-screen error appears only when there is nothing to
    // show. Any other case with items goes to the list, which shows later-page errors in its
    // footer. Example: 20 items, an errorMessage set, loading false, so the first three branches
    // fail and the list shows with an error footer.
    when {
        uiState.loading -> FeedbackRecordFullState(
            icon = Icons.Outlined.Feedback,
            title = "\u6b63\u5728\u52a0\u8f7d\u53cd\u9988\u8bb0\u5f55",
            message = "\u8bf7\u7a0d\u7b49",
            loading = true,
            modifier = modifier
        )

        uiState.errorMessage != null && uiState.items.isEmpty() -> FeedbackRecordErrorState(
            message = uiState.errorMessage,
            onRetryClick = onRetryClick,
            modifier = modifier
        )

        !uiState.loading && uiState.errorMessage == null && uiState.items.isEmpty() -> FeedbackRecordFullState(
            icon = Icons.Outlined.Inbox,
            title = "\u6682\u65e0\u53cd\u9988\u8bb0\u5f55",
            message = "\u63d0\u4ea4\u53cd\u9988\u540e\uff0c\u8fd9\u91cc\u4f1a\u663e\u793a\u5904\u7406\u8fdb\u5ea6",
            modifier = modifier
        )

        else -> FeedbackRecordList(
            uiState = uiState,
            onLoadNextPage = onLoadNextPage,
            onRecordClick = onRecordClick,
            modifier = modifier
        )
    }
}

/**
 * Used both as the whole-screen error and, inside the list, as the footer for a failed next page.
 * The title is fixed, and the passed message appears below it.
 */
@Composable
fun FeedbackRecordErrorState(
    message: String,
    onRetryClick: () -> Unit,
    modifier: Modifier
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Outlined.Warning,
                contentDescription = null,
                modifier = Modifier.size(38.dp),
                tint = MaterialTheme.colorScheme.error
            )
            Text(
                text = "\u53cd\u9988\u8bb0\u5f55\u52a0\u8f7d\u5931\u8d25",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            OutlinedButton(onClick = onRetryClick) {
                Text(text = "\u91cd\u8bd5")
            }
        }
    }
}

/**
 * Shared by the loading and empty states. When loading is true, a progress indicator replaces the
 * icon and the icon argument is not drawn.
 */
@Composable
fun FeedbackRecordFullState(
    icon: ImageVector,
    title: String,
    message: String,
    modifier: Modifier,
    loading: Boolean = false
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (loading) {
                CircularProgressIndicator()
            } else {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(42.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Draws the records, then at most one footer item chosen from loadingMore, errorMessage and
 * nextPage, in that order.
 */
@Composable
fun FeedbackRecordList(
    uiState: FeedbackRecordUiState,
    onLoadNextPage: () -> Unit,
    onRecordClick: (FeedbackRecordItem) -> Unit,
    modifier: Modifier
) {
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The key joins feedbackId, updatedAt (empty when null) and createdAt. A record whose
        // updatedAt changes therefore gets a new key and is treated as a new item. Example: id 7,
        // updatedAt null, createdAt "c" gives the key "7__c".
        items(
            items = uiState.items,
            key = { "${it.feedbackId}_${it.updatedAt.orEmpty()}_${it.createdAt}" }
        ) { item ->
            FeedbackRecordCard(
                record = item,
                onClick = { onRecordClick(item) }
            )
        }

        // While a page is loading, only the spinner is shown, so the trigger item below is not
        // composed and cannot ask for the same page again.
        if (uiState.loadingMore) {
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        } else if (uiState.errorMessage != null) {
            // A failed next page shows its error with a retry of that page (the trigger below would re-request it at once).
            item { FeedbackRecordErrorState(uiState.errorMessage, onLoadNextPage, Modifier) }
        } else if (!uiState.loading && uiState.nextPage != null) {
            // Composed once the end of the list is reached, which requests the next page
            item {
                // LazyColumn composes this item only when it is near the visible area, so the
                // effect runs when the user reaches the end. Keyed on the item count, it runs
                // again for each longer list. If a loaded page is too short to push the footer off
                // screen, the next page is requested right away. This repeats until the footer is
                // off screen or nextPage becomes null.
                LaunchedEffect(uiState.items.size) {
                    onLoadNextPage()
                }
            }
        }
    }
}

/**
 * One clickable record. Resolved records show the status chip in the header row and hide the
 * status text line; unresolved records show the status text line and no chip.
 */
@Composable
fun FeedbackRecordCard(
    record: FeedbackRecordItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        onClick = onClick,
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Falls back to a fixed label for a blank title. weight(1f) lets the title take
                // the width left after the chip, and it is cut to one line with an ellipsis, so
                // the chip always stays visible.
                Text(
                    text = record.title.ifBlank { "\u53cd\u9988\u9879" },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                if (record.resolved) {
                    FeedbackStatusChip(selected = true)
                }
            }

            Text(
                text = "\u7c7b\u578b\uff1a${record.typeText}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            if (!record.resolved) {
                Text(
                    text = "\u72b6\u6001\uff1a${record.statusText}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            Text(
                text = "\u63d0\u4ea4\u65f6\u95f4\uff1a${record.createdAt}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The update time line is left out when updatedAt is null or blank, so records that
            // were never updated show only the submit time.
            if (!record.updatedAt.isNullOrBlank()) {
                Text(
                    text = "\u66f4\u65b0\u65f6\u95f4\uff1a${record.updatedAt}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Text(
                text = "\u70b9\u51fb\u67e5\u770b\u8fdb\u5ea6",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * A pill-shaped status label. A 999.dp corner radius is larger than half of any label height, so
 * the ends are fully rounded. selected switches both the colour pair (tertiary or secondary
 * container) and which of the two fixed labels appears.
 */
@Composable
fun FeedbackStatusChip(
    selected: Boolean,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(999.dp),
        color = if (selected) {
            MaterialTheme.colorScheme.tertiaryContainer
        } else {
            MaterialTheme.colorScheme.secondaryContainer
        },
        contentColor = if (selected) {
            MaterialTheme.colorScheme.onTertiaryContainer
        } else {
            MaterialTheme.colorScheme.onSecondaryContainer
        }
    ) {
        Text(
            text = if (selected) "\u5df2\u89e3\u51b3" else "\u5904\u7406\u4e2d",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
