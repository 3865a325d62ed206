/*
 * Provides the building blocks the home screen composes. One piece is an event collector that
 * turns HomeViewModel events into navigation callbacks or a snackbar. Another is the lazy-list
 * content for the loaded feed and its loading skeleton, where the feed emits banners, shortcuts,
 * an optional native ad and one section per non-empty module. The rest are the card bodies for
 * each module layout, which pick between imageUrl and fallbackImageUrl and load covers through
 * RemoteImage. RemoteImage's loading and error slots fall back to HomeImageFallback, and clicks
 * travel back up as ComicItem, HomeShortcut or HomeContentState callbacks.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import com.sybevel.compose.ui.screens.home.HomeViewModel

// The pieces of the home screen (HomeScreenKt.kt) that its functions call by name.

internal val bannerBadgeShape = RoundedCornerShape(4.dp)

/**
 * Returns the badge text as a composable lambda so it can be passed as a content slot, padded 6 dp
 * across and 2 dp down.
 */
internal fun bannerBadgeContent(item: ComicItem): @Composable () -> Unit = {
    Text(item.badge, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall)
}

/** Follows the home view model's events: opens the screens and reports a comic that cannot open. */
internal suspend fun ComicDetailEffect(
    model: HomeViewModel,
    snackbarHostState: SnackbarHostState,
    onNavigateSearch: () -> Unit,
    onNavigateCategory: () -> Unit,
    onNavigateRank: () -> Unit,
    onNavigateNotice: () -> Unit,
    onNavigateMore: (HomeContentState) -> Unit,
    onNavigateCustom: (String, String) -> Unit,
    onNavigateComicDetail: (ComicItem) -> Unit,
) {
    // collect suspends until the flow ends or the calling coroutine is cancelled. Events are
    // handled one at a time, so while showSnackbar waits for dismissal, later events wait too.
    model.eventFlow.collect { event ->
        when (event) {
            HomeEvent.OpenSearch -> onNavigateSearch()
            is HomeEvent.OpenShortcut -> {
                val route = event.shortcut.route
                // Only the path before '?' chooses the screen. For comic/more, the text after
                // type= becomes moreType, so comic/more?type=news opens the more list for news;
                // without type=, the whole route is used as moreType. Any other route opens the
                // custom list with the part after '?' (for example x?sort=id gives sort=id), or an
                // empty string when there is no '?'.
                when (route.substringBefore('?')) {
                    "comic/list" -> onNavigateCategory()
                    "comic/hot" -> onNavigateRank()
                    "notice/list" -> onNavigateNotice()
                    "comic/more" -> onNavigateMore(
                        HomeContentState(event.shortcut.title, 0, ArrayList(), moreType = route.substringAfter("type=")),
                    )
                    else -> onNavigateCustom(event.shortcut.title, route.substringAfter('?', ""))
                }
            }
            is HomeEvent.OpenModule -> {
                val module = event.module
                // A module with a query, such as the sort=hits ranking, opens the custom list with
                // its title and query. Every other module opens the more list, which is keyed by
                // its moreType.
                if (module.query.isBlank()) onNavigateMore(module) else onNavigateCustom(module.title, module.query)
            }
            is HomeEvent.OpenComic -> onNavigateComicDetail(event.item)
            // Reports that the comic's information is incomplete and it cannot be opened for now.
            HomeEvent.ComicUnavailable -> snackbarHostState.showSnackbar("漫画信息不完整，暂时无法打开")
        }
    }
}

@Composable
internal fun SnackbarContent(snackbarHostState: SnackbarHostState) {
    SnackbarHost(snackbarHostState)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HomeTopBar(onSearchClick: () -> Unit) {
    // The search pill fills the title slot, leaving 16 dp at the end, and a tap on it calls
    // onSearchClick.
    TopAppBar(
        title = { HomeSearchPill(onSearchClick, Modifier.fillMaxWidth().padding(end = 16.dp)) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}

@Composable
internal fun HomeSearchPillContent() {
    // The placeholder text is held to one line, so a narrow pill truncates it instead of growing
    // taller.
    Row(modifier = Modifier.padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.Search, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("搜索漫画名或作者", style = MaterialTheme.typography.bodyMedium, maxLines = 1)
    }
}

@Composable
internal fun HomeScreenContent(
    innerPadding: PaddingValues,
    state: HomeUiState,
    onRetryClick: () -> Unit,
    onShortcutClick: (HomeShortcut) -> Unit,
    onMoreClick: (HomeContentState) -> Unit,
    onComicClick: (ComicItem) -> Unit,
    onTryClaimHomeAdAttempt: (Boolean, Boolean) -> Boolean,
    groMoreHomeNativeAdRuntime: AdRuntime?,
) {
    // Applies the scaffold's inner padding to HomeBody and forwards the state, every callback and
    // the ad runtime unchanged.
    HomeBody(
        state,
        onRetryClick,
        onShortcutClick,
        onMoreClick,
        onComicClick,
        onTryClaimHomeAdAttempt,
        groMoreHomeNativeAdRuntime,
        Modifier.padding(innerPadding),
    )
}

/** The feed: banners, the shortcut row, then every module that has comics. */
internal fun LazyListScope.HomeListContent(
    data: HomeData,
    showAds: Boolean,
    onComicClick: (ComicItem) -> Unit,
    shortcuts: List<HomeShortcut>,
    onShortcutClick: (HomeShortcut) -> Unit,
    onMoreClick: (HomeContentState) -> Unit,
    onTryClaimHomeAdAttempt: (Boolean, Boolean) -> Boolean,
    groMoreHomeNativeAdRuntime: AdRuntime?,
) {
    // The banner item is skipped when the banner request returned nothing, while the shortcut row
    // is always emitted.
    if (data.banners.isNotEmpty()) {
        item(key = "banners") { HomeBannerSection(data.banners, onComicClick) }
    }
    item(key = "shortcuts") { HomeShortcutRow(shortcuts, onShortcutClick) }
    // The native ad appears only when ads are shown and a runtime exists. It sits at feed position
    // 0 under slot id home, and each round claim is granted only if onTryClaimHomeAdAttempt(true,
    // false) returns true.
    if (showAds && groMoreHomeNativeAdRuntime != null) {
        item(key = "home-native-ad") {
            val slot = AdSlotFactory.rememberAdConfig(groMoreHomeNativeAdRuntime, AdPlacement.HomeNative)
            FeedAdHost(slot, groMoreHomeNativeAdRuntime, slotId = "home", feedPosition = 0, onRoundClaim = { _, _ ->
                if (onTryClaimHomeAdAttempt(true, false)) AdSlotRoundClaim.Granted else AdSlotRoundClaim.Refused
            }, modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
    // Empty modules are removed before indexing, so the index in each key counts only the shown
    // modules. Together with the title, it keeps keys distinct even when two modules share a
    // title.
    data.modules.filter { it.comics.isNotEmpty() }.forEachIndexed { index, module ->
        item(key = "module-$index-${module.title}") {
            HomeModuleSection(module, onMoreClick = { onMoreClick(module) }, onComicClick = onComicClick)
        }
    }
}

/**
 * The skeleton mirrors the loaded layout: a banner-shaped block at a 1.72 aspect ratio, a row of
 * three item placeholders, then two 220 dp blocks for modules.
 */
internal fun LazyListScope.HomeLoadingItems() {
    item { HomeSkeletonBlock(Modifier.fillMaxWidth().padding(horizontal = 16.dp).aspectRatio(1.72f)) }
    item {
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(3) { HomeItemPlaceholder() }
        }
    }
    items(2) {
        HomeSkeletonBlock(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(220.dp))
    }
}

@Composable
internal fun HomeMoreChipContent() {
    Row(modifier = Modifier.padding(start = 10.dp, end = 4.dp).height(34.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("更多", style = MaterialTheme.typography.labelMedium)
        Icon(Icons.Outlined.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp))
    }
}

@Composable
internal fun HomeRetryButton(onRetry: () -> Unit) {
    Button(onClick = onRetry) { Text("重新加载") }
}

@Composable
internal fun ShortcutIconContent(icon: ImageVector, shortcut: HomeShortcut) {
    Box(contentAlignment = Alignment.Center) {
        // The shortcut title serves as the icon's content description.
        Icon(icon, contentDescription = shortcut.title, modifier = Modifier.size(24.dp))
    }
}

@Composable
internal fun ColumnScope.CoverCardContent(comic: ComicItem) {
    // Covers use a 3:4 portrait frame and prefer imageUrl, falling back to fallbackImageUrl when
    // it is blank.
    HomeImage(comic.imageUrl.ifBlank { comic.fallbackImageUrl }, comic.title, Modifier.fillMaxWidth().aspectRatio(0.75f))
    HomeComicTextBlock(comic, Modifier.padding(8.dp))
}

@Composable
internal fun ColumnScope.FeatureCardContent(comic: ComicItem) {
    Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        HomeImage(comic.imageUrl.ifBlank { comic.fallbackImageUrl }, comic.title, Modifier.width(96.dp).aspectRatio(0.75f))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            HomeComicTextBlock(comic, Modifier)
            if (comic.subtitle.isNotBlank()) {
                // The subtitle appears only when it is non-blank, and it is capped at three lines
                // with an ellipsis.
                Text(comic.subtitle, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
internal fun ColumnScope.WideGridCardContent(comic: ComicItem) {
    // The wide card reverses the preference and uses fallbackImageUrl first, in a 3:2 landscape
    // frame.
    HomeImage(comic.fallbackImageUrl.ifBlank { comic.imageUrl }, comic.title, Modifier.fillMaxWidth().aspectRatio(1.5f))
    HomeComicTextBlock(comic, Modifier.padding(8.dp))
}

@Composable
internal fun ColumnScope.RankCardContent(comic: ComicItem, rank: Int) {
    Box {
        HomeImage(comic.imageUrl.ifBlank { comic.fallbackImageUrl }, comic.title, Modifier.fillMaxWidth().height(110.dp))
        // The rank label shares the Box with the cover, so it is drawn over the cover's top-left
        // corner.
        Text(
            "No.$rank",
            modifier = Modifier.padding(6.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
    HomeComicTextBlock(comic, Modifier.padding(8.dp))
}

internal fun LazyListScope.RankListContent(comics: ArrayList<ComicItem>, onComicClick: (ComicItem) -> Unit) {
    // Ranks are 1-based, so index 0 shows No.1. Keys join the id and the index, so repeated ids
    // still give unique keys.
    itemsIndexed(comics, key = { index, item -> "rank-${item.id}-$index" }) { index, comic ->
        HomeRankCard(comic, index + 1, onClick = { onComicClick(comic) })
    }
}

@Composable
internal fun BoxWithConstraintsScope.ThreeColumnGridContent(comics: List<ComicItem>, onComicClick: (ComicItem) -> Unit) {
    // Two 12 dp gaps separate three cards, so each card gets a third of what remains. At 360 dp
    // wide, (360 - 24) / 3 = 112 dp.
    val cardWidth = (maxWidth - 24.dp) / 3
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked(3) splits the comics into rows, so six comics make two full rows. A shorter last
        // row keeps the same card width and stays left-aligned.
        comics.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { comic -> HomeCoverCard(comic, onClick = { onComicClick(comic) }, modifier = Modifier.width(cardWidth)) }
            }
        }
    }
}

@Composable
internal fun BoxWithConstraintsScope.BannerSectionContent(comics: ArrayList<ComicItem>, onComicClick: (ComicItem) -> Unit) {
    // Each banner is 48 dp narrower than the box. At 360 dp, a 312 dp card starts after 16 dp of
    // padding and is followed by a 12 dp gap, leaving 20 dp of the next banner in view.
    val cardWidth = maxWidth - 48.dp
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        itemsIndexed(comics, key = { index, item -> "banner-${item.id}-$index" }) { _, comic ->
            HomeBannerCard(comic, onClick = { onComicClick(comic) }, modifier = Modifier.width(cardWidth))
        }
    }
}

@Composable
internal fun RemoteImage(
    model: String,
    contentDescription: String,
    modifier: Modifier,
    loading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit,
    success: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit,
    error: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit,
    contentScale: ContentScale,
) {
    // Passes straight through to Coil's SubcomposeAsyncImage, which composes the loading, success
    // or error slot that matches the request's current state.
    SubcomposeAsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = modifier,
        loading = loading,
        success = success,
        error = error,
        contentScale = contentScale,
    )
}

/**
 * While the cover loads, the fallback is drawn with no text.
 */
@Composable
internal fun HomeImageLoading() = HomeImageFallback(null)

/**
 * Draws the loaded painter inside the subcompose scope.
 */
@Composable
internal fun SubcomposeAsyncImageScope.HomeImageSuccess() = SubcomposeAsyncImageContent()

/**
 * On failure, the fallback shows a message saying the cover failed to load.
 */
@Composable
internal fun HomeImageError() = HomeImageFallback("封面加载失败")
