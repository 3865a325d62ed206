/*
 * Draws the home screen of a comic app with Jetpack Compose. HomeRoute obtains a HomeViewModel and
 * collects its uiState. It turns the optional ad runtime into an ad slot state that it reports to
 * the model, and starts ComicDetailEffect with the navigation callbacks and a snackbar host. It
 * then hands the state and model method references down to HomeScreen. HomeBody picks a loading,
 * error, empty or content view from that state, and each module is laid out as a rank row, a
 * featured block or a grid according to its style.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.FiberNew
import androidx.compose.material.icons.outlined.Recommend
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.home.HomeViewModel
import com.sybevel.compose.ui.screens.home.HomeViewModelFactory

/**
 * Rounded 8 dp corners shared by every ElevatedCard, the clip of HomeImage, the HomeStateCard
 * surface and the default HomeSkeletonBlock shape, so changing it restyles all of them together.
 */
internal val cardShape: RoundedCornerShape = RoundedCornerShape(8.dp)

/**
 * Also 8 dp rounded, but used only by the clickable Surfaces of the search pill and the module
 * title's more chip, so it can be changed apart from the cards.
 */
internal val surfaceShape: RoundedCornerShape = RoundedCornerShape(8.dp)

/**
 * Builds the scrolling content once data is present. HomeListContent emits the items into the
 * LazyColumn scope and receives the fixed shortcut list along with the ad flag, the ad-claim
 * callback and the ad runtime. The top 12 dp, bottom 28 dp padding and 22 dp spacing match
 * HomeLoadingState, so switching from skeleton to content keeps the same vertical rhythm.
 */
@Composable
internal fun HomeContentList(
    data: HomeData,
    onShortcutClick: (HomeShortcut) -> Unit,
    onMoreClick: (HomeContentState) -> Unit,
    onComicClick: (ComicItem) -> Unit,
    showAds: Boolean,
    onTryClaimHomeAdAttempt: (Boolean, Boolean) -> Boolean,
    groMoreHomeNativeAdRuntime: AdRuntime?,
    modifier: Modifier,
) {
    // remember has no keys, so the list is built once each time this composable enters the
    // composition and then survives recompositions. Order matters: HomeShortcutRow picks icons by
    // index, so moving an entry here changes the icon it shows.
    val shortcuts = remember {
        listOf(
            HomeShortcut("\u5206\u7c7b", "comic/list"),
            HomeShortcut("\u6392\u884c", "comic/hot"),
            HomeShortcut("\u65b0\u6f2b", "comic/more?type=news"),
            HomeShortcut("\u63a8\u8350", "comic/more?type=reco"),
            HomeShortcut("\u516c\u544a", "notice/list"),
        )
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 12.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        HomeListContent(
            data,
            showAds,
            onComicClick,
            shortcuts,
            onShortcutClick,
            onMoreClick,
            onTryClaimHomeAdAttempt,
            groMoreHomeNativeAdRuntime,
        )
    }
}

/**
 * Card whose size the caller decides through modifier; CoverCardContent draws the comic inside.
 */
@Composable
internal fun HomeCoverCard(comic: ComicItem, onClick: () -> Unit, modifier: Modifier) {
    ElevatedCard(
        onClick = onClick,
        modifier = modifier,
        shape = cardShape,
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp),
    ) {
        CoverCardContent(comic)
    }
}

@Composable
internal fun HomeEmptyState(modifier: Modifier) {
    HomeStateCard(
        "\u9996\u9875\u6682\u65f6\u6ca1\u6709\u6f2b\u753b",
        "\u7a0d\u540e\u5237\u65b0\uff0c\u6216\u5148\u4ece\u641c\u7d22\u3001\u5206\u7c7b\u5165\u53e3\u627e\u6f2b\u753b\u3002",
        modifier,
    )
}

@Composable
internal fun HomeErrorState(message: String, onRetry: () -> Unit, modifier: Modifier) {
    HomeStateCard(
        "\u9996\u9875\u52a0\u8f7d\u5931\u8d25",
        message,
        modifier,
        action = { HomeRetryButton(onRetry) },
    )
}

/**
 * Same card style as HomeCoverCard but always fills the width; it holds the leading comic of a
 * featured module.
 */
@Composable
internal fun HomeFeatureCard(comic: ComicItem, onClick: () -> Unit) {
    ElevatedCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp),
    ) {
        FeatureCardContent(comic)
    }
}

/**
 * Example: with five comics, the first becomes a feature card and the other four go to
 * HomeThreeColumnGrid. With one comic the grid receives an empty list, and with none only an empty
 * grid is composed.
 */
@Composable
internal fun HomeFeaturedModule(comics: ArrayList<ComicItem>, onComicClick: (ComicItem) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The first comic gets the large card, the rest go into the grid below it.
        val first = comics.firstOrNull()
        if (first != null) {
            HomeFeatureCard(first, onClick = { onComicClick(first) })
        }
        HomeThreeColumnGrid(comics.drop(1), onComicClick)
    }
}

/**
 * Horizontal scrolling row with 12 dp gaps. RankListContent emits the items, so how ranks are
 * assigned is decided there.
 */
@Composable
internal fun HomeHorizontalRankList(comics: ArrayList<ComicItem>, onComicClick: (ComicItem) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        RankListContent(comics, onComicClick)
    }
}

/**
 * The clip comes before the background, so the placeholder color is drawn inside the rounded
 * corners. A blank url skips the network load and shows a fixed fallback text. Otherwise
 * RemoteImage fills the box, cropped to fill it, and switches between its loading, success and
 * error slots.
 */
@Composable
internal fun HomeImage(url: String, contentDescription: String, modifier: Modifier) {
    Box(
        modifier = modifier
            .clip(cardShape)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        if (url.isBlank()) {
            HomeImageFallback("\u6682\u65e0\u5c01\u9762")
        } else {
            // A blank description is replaced by a fixed string, so the image always carries some
            // content description.
            val description = if (contentDescription.isBlank()) "\u6f2b\u753b\u56fe\u7247" else contentDescription
            RemoteImage(
                model = url,
                contentDescription = description,
                modifier = Modifier.fillMaxSize(),
                loading = { HomeImageLoading() },
                success = { HomeImageSuccess() },
                error = { HomeImageError() },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * Fills its parent with the placeholder color, so it covers the same area as the image it stands
 * in for.
 */
@Composable
internal fun HomeImageFallback(text: String?) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // A null text means the image is still loading.
        if (text == null) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp))
        } else {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Shows skeleton items from HomeLoadingItems in a LazyColumn with the same padding and spacing as
 * HomeContentList.
 */
@Composable
internal fun HomeLoadingState(modifier: Modifier) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 12.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        HomeLoadingItems()
    }
}

/**
 * Example of the style mapping: style 1 gives a horizontal rank row, 2 a featured block and 4 a
 * three-column grid. Any other value, such as 0 or 3, falls through to the two-column grid. The
 * more callback here takes no argument, so the caller binds it to this module.
 */
@Composable
internal fun HomeModuleSection(module: HomeContentState, onMoreClick: () -> Unit, onComicClick: (ComicItem) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        val comics = module.comics
        HomeModuleTitle(module.title, onMoreClick)
        // The module style selects the layout of its comics.
        when (module.style) {
            1 -> HomeHorizontalRankList(comics, onComicClick)
            2 -> HomeFeaturedModule(comics, onComicClick)
            4 -> HomeThreeColumnGrid(comics, onComicClick)
            else -> HomeTwoColumnGrid(comics, onComicClick)
        }
    }
}

/**
 * The 4 by 18 dp bar uses RoundedCornerShape(50), meaning 50 percent corners, which gives it fully
 * rounded ends. The title takes weight 1f, so it absorbs all free width and pushes the 34 dp more
 * chip to the right edge. A long title is cut to one line with an ellipsis instead of shifting the
 * chip.
 */
@Composable
internal fun HomeModuleTitle(title: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(18.dp)
                .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(50)),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )
        Surface(
            modifier = Modifier
                .height(34.dp)
                .clickable(onClick = onClick),
            shape = surfaceShape,
            color = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ) {
            HomeMoreChipContent()
        }
    }
}

/**
 * Fixed 164 dp width; RankCardContent draws the comic together with its rank.
 */
@Composable
internal fun HomeRankCard(comic: ComicItem, rank: Int, onClick: () -> Unit) {
    ElevatedCard(
        onClick = onClick,
        modifier = Modifier.width(164.dp),
        shape = cardShape,
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp),
    ) {
        RankCardContent(comic, rank)
    }
}

/**
 * viewModel(factory = ...) returns the instance already stored for the current
 * ViewModelStoreOwner, so the factory built on each call is used only when no instance exists yet.
 * Passing a model explicitly bypasses it.
 */
@Composable
internal fun HomeRoute(
    repository: ComicApi,
    userRepository: ForumApi,
    userTokenStore: SessionStore,
    groMoreHomeNativeAdRuntime: AdRuntime?,
    onNavigateSearch: () -> Unit,
    onNavigateCategory: () -> Unit,
    onNavigateRank: () -> Unit,
    onNavigateNotice: () -> Unit,
    onNavigateMore: (HomeContentState) -> Unit,
    onNavigateCustom: (String, String) -> Unit,
    onNavigateComicDetail: (ComicItem) -> Unit,
    modifier: Modifier = Modifier,
    model: HomeViewModel = viewModel(factory = HomeViewModelFactory(repository, userRepository, userTokenStore)),
) {
    val uiState by model.uiState.collectAsState()
    // Without an ad runtime the slot is AdSlotState.Disabled; otherwise rememberAdConfig supplies
    // the slot for the home native placement.
    val homeAd = groMoreHomeNativeAdRuntime?.let { AdSlotFactory.rememberAdConfig(it, AdPlacement.HomeNative) } ?: AdSlotState.Disabled
    // Keyed on homeAd, so the model is told again whenever the slot state changes. It only
    // receives whether the slot is valid.
    LaunchedEffect(homeAd) { model.onAdConfigChanged(homeAd.isValid()) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on model, so the effect starts once and keeps running across recompositions, and
    // restarts only if a different model instance is supplied. The navigation lambdas are captured
    // when the effect starts, so replacements passed in later recompositions do not reach the
    // running effect.
    LaunchedEffect(model) {
        ComicDetailEffect(
            model,
            snackbarHostState,
            onNavigateSearch,
            onNavigateCategory,
            onNavigateRank,
            onNavigateNotice,
            onNavigateMore,
            onNavigateCustom,
            onNavigateComicDetail,
        )
    }
    // Model methods are passed as references, so HomeScreen and the composables below it depend
    // only on state and callbacks, not on HomeViewModel. The retry callback is bound to refresh.
    HomeScreen(
        uiState,
        snackbarHostState,
        model::onSearchClick,
        model::refresh,
        model::onShortcutClick,
        model::onMoreClick,
        model::onComicClick,
        model::tryClaimHomeAdAttempt,
        groMoreHomeNativeAdRuntime,
        modifier,
    )
}

/**
 * Scaffold places the search top bar and the snackbar host. Its innerPadding, which accounts for
 * the top bar, is passed on to HomeScreenContent along with the state and callbacks.
 */
@Composable
internal fun HomeScreen(
    state: DialogState,
    snackbarHostState: SnackbarHostState,
    onSearchClick: () -> Unit,
    onRetryClick: () -> Unit,
    onShortcutClick: (HomeShortcut) -> Unit,
    onMoreClick: (HomeContentState) -> Unit,
    onComicClick: (ComicItem) -> Unit,
    onTryClaimHomeAdAttempt: (Boolean, Boolean) -> Boolean,
    groMoreHomeNativeAdRuntime: AdRuntime?,
    modifier: Modifier,
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { HomeTopBar(onSearchClick) },
        snackbarHost = { SnackbarContent(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        HomeScreenContent(
            innerPadding,
            state,
            onRetryClick,
            onShortcutClick,
            onMoreClick,
            onComicClick,
            onTryClaimHomeAdAttempt,
            groMoreHomeNativeAdRuntime,
        )
    }
}

/**
 * Fixed 40 dp tall. The clickable sits on the Surface modifier, so the whole pill is the touch
 * target, while the caller's modifier sets its width.
 */
@Composable
internal fun HomeSearchPill(onClick: () -> Unit, modifier: Modifier) {
    Surface(
        modifier = modifier
            .height(40.dp)
            .clickable(onClick = onClick),
        shape = surfaceShape,
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        HomeSearchPillContent()
    }
}

/**
 * Only the 50 dp circle is clickable; the label beneath it is not.
 */
@Composable
internal fun HomeShortcutItem(shortcut: HomeShortcut, icon: ImageVector, onClick: () -> Unit, modifier: Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Surface(
            modifier = Modifier
                .size(50.dp)
                .clickable(onClick = onClick),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.primary,
            tonalElevation = 1.dp,
        ) {
            ShortcutIconContent(icon, shortcut)
        }
        Spacer(modifier = Modifier.height(7.dp))
        Text(
            text = shortcut.title,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
internal fun HomeShortcutRow(shortcuts: List<HomeShortcut>, onShortcutClick: (HomeShortcut) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Icons go by position: indexes 0 to 3 get fixed icons, and index 4 and every later entry
        // get the Campaign icon, so a sixth shortcut would repeat it. Each item takes weight 1f,
        // so five shortcuts share the row width equally.
        shortcuts.forEachIndexed { index, shortcut ->
            val icon = when (index) {
                0 -> Icons.Outlined.Category
                1 -> Icons.Outlined.EmojiEvents
                2 -> Icons.Outlined.FiberNew
                3 -> Icons.Outlined.Recommend
                else -> Icons.Outlined.Campaign
            }
            HomeShortcutItem(
                shortcut,
                icon,
                onClick = { onShortcutClick(shortcut) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * An empty Surface tinted with surfaceVariant at 68 percent opacity, used as a placeholder block.
 * Callers set its size through modifier and may override the shape.
 */
@Composable
internal fun HomeSkeletonBlock(modifier: Modifier, shape: Shape = cardShape) {
    Surface(
        modifier = modifier,
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.68f),
    ) {}
}

/**
 * The Box fills the available space and centers a card padded 24 dp from the edges.
 * StateCardContent returns a composable function that is invoked at once inside the Surface.
 * action is null for the empty state and a retry button for the error state.
 */
@Composable
internal fun HomeStateCard(
    title: String,
    subtitle: String,
    modifier: Modifier,
    action: (@Composable () -> Unit)? = null,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxWidth(),
            shape = cardShape,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 1.dp,
        ) {
            StateCardContent(title, subtitle, action)()
        }
    }
}

/**
 * Runs ThreeColumnGridContent inside a full-width BoxWithConstraints, where the incoming
 * constraints are available. It takes a List, which lets HomeFeaturedModule pass the result of
 * drop(1).
 */
@Composable
internal fun HomeThreeColumnGrid(comics: List<ComicItem>, onComicClick: (ComicItem) -> Unit) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        ThreeColumnGridContent(comics, onComicClick)
    }
}

/**
 * chunked(2) splits the list into rows of two; for example, five comics give rows of 2, 2 and 1.
 * Each card takes weight 1f with 12 dp gaps, and an empty list produces no rows.
 */
@Composable
internal fun HomeTwoColumnGrid(comics: ArrayList<ComicItem>, onComicClick: (ComicItem) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        comics.chunked(2).forEach { rowComics ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                rowComics.forEach { comic ->
                    HomeWideGridCard(
                        comic,
                        onClick = { onComicClick(comic) },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Keeps a lone last card at half width.
                if (rowComics.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * aspectRatio(1.72f) derives height from width: a banner 344 dp wide is 200 dp high.
 */
@Composable
internal fun HomeBannerCard(comic: ComicItem, onClick: () -> Unit, modifier: Modifier) {
    ElevatedCard(
        onClick = onClick,
        modifier = modifier.aspectRatio(1.72f),
        shape = cardShape,
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp),
    ) {
        HomeBannerCardContent(comic)
    }
}

/**
 * The checks are ordered. isLoading wins even when an error message is set, and an error message
 * wins over any data, so an error set while old data exists still shows the error view. Content
 * appears only when loading is false and errorMessage is null.
 */
@Composable
internal fun HomeBody(
    state: DialogState,
    onRetry: () -> Unit,
    onShortcutClick: (HomeShortcut) -> Unit,
    onMoreClick: (HomeContentState) -> Unit,
    onComicClick: (ComicItem) -> Unit,
    onTryClaimHomeAdAttempt: (Boolean, Boolean) -> Boolean,
    groMoreHomeNativeAdRuntime: AdRuntime?,
    modifier: Modifier,
) {
    val isLoading = state.isLoading
    val errorMessage = state.errorMessage
    if (isLoading) {
        HomeLoadingState(modifier)
    } else if (errorMessage != null) {
        HomeErrorState(errorMessage, onRetry, modifier)
    } else {
        val data = state.data
        // all returns true for an empty list, so data with no modules counts as empty, as does
        // data whose every module has zero comics. A single module holding one comic is enough to
        // show content.
        if (data == null || data.modules.all { it.comics.isEmpty() }) {
            HomeEmptyState(modifier)
        } else {
            // Ads are only shown to guests and non-VIP members.
            val showAds = state.isAdEnabled() &&
                (state.memberType == MemberType.Guest || state.memberType == MemberType.NonVip)
            HomeContentList(
                data,
                onShortcutClick,
                onMoreClick,
                onComicClick,
                showAds,
                onTryClaimHomeAdAttempt,
                groMoreHomeNativeAdRuntime,
                modifier,
            )
        }
    }
}

/**
 * A blank title is replaced by a fixed placeholder, and both title and detail wrap to at most two
 * lines. Example: with a blank detailPrimary and a non-blank detailSecondary, the secondary line
 * is shown. If all three are blank, detail becomes the empty string and the second Text is left
 * out.
 */
@Composable
internal fun HomeComicTextBlock(comic: ComicItem, modifier: Modifier) {
    Column(modifier = modifier) {
        val title = comic.title
        Text(
            text = if (title.isBlank()) "\u672a\u547d\u540d\u6f2b\u753b" else title,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The first non-blank detail line is shown under the title.
        val detail = listOf(comic.detailPrimary, comic.detailSecondary, comic.detailFallback)
            .firstOrNull { !it.isBlank() } ?: ""
        if (!detail.isBlank()) {
            Text(
                text = detail,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Like HomeThreeColumnGrid, spans the full width inside BoxWithConstraints and leaves the layout
 * of the banners to BannerSectionContent.
 */
@Composable
internal fun HomeBannerSection(comics: ArrayList<ComicItem>, onComicClick: (ComicItem) -> Unit) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        BannerSectionContent(comics, onComicClick)
    }
}

/**
 * Same card style with the caller's modifier. In HomeTwoColumnGrid that modifier carries the
 * weight that makes each card half of its row.
 */
@Composable
internal fun HomeWideGridCard(comic: ComicItem, onClick: () -> Unit, modifier: Modifier) {
    ElevatedCard(
        onClick = onClick,
        modifier = modifier,
        shape = cardShape,
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp),
    ) {
        WideGridCardContent(comic)
    }
}
