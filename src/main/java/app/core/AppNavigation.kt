/*
 * Builds the app's bottom tab bar and its navigation graph, wiring each route to a screen using
 * the shared objects of an AppContainer. Screens pass data back through the saved-state handles of
 * back-stack entries: publish and create flows write a timestamp token into an earlier entry, and
 * the comic picker round-trips its selection as text. Most links go through openIfKnown, so a
 * route with no matching destination is dropped instead of throwing. A session the server ends
 * clears the whole back stack and shows login.
 */
package app.core

import com.sybevel.compose.ui.screens.invite.InvitationCodeRoute
import com.sybevel.compose.ui.screens.invite.InviteRoute
import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CollectionsBookmark
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.sybevel.compose.ui.screens.history.HistoryScreen
import com.sybevel.compose.ui.screens.download.DownloadCacheScreen
import com.sybevel.compose.ui.screens.download.DownloadSelectScreen
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.about.AboutRoute
import com.sybevel.compose.ui.screens.settings.PushSettingsRoute
import com.sybevel.compose.ui.screens.settings.SettingsRoute
import com.sybevel.compose.ui.screens.vip.VipCenterRoute
import com.sybevel.compose.ui.screens.help.FeedbackDetailRoute
import com.sybevel.compose.ui.screens.help.FeedbackRoute
import com.sybevel.compose.ui.screens.help.HelpRoute
import com.sybevel.compose.ui.AppInitUiState
import com.sybevel.compose.ui.screens.profile.ProfileViewModel
import com.sybevel.compose.ui.screens.profile.ProfileViewModelFactory
import com.sybevel.compose.ui.screens.notice.NoticeDetailScreen
import com.sybevel.compose.ui.screens.notice.NoticeListScreen
import com.sybevel.compose.ui.screens.community.CreatePostViewModel
import com.sybevel.compose.ui.screens.community.CreatePostViewModelFactory
import com.sybevel.compose.ui.screens.community.identity.CommunityTitleScreen

/**
 * One bottom-bar tab: the route it selects, the text under its icon, and the icon itself.
 */
data class TabScreen(val route: String, val label: String, val icon: ImageVector)

/** The bottom-bar tabs. */
enum class AppRoute(val screen: TabScreen) {
    /**
     * The order of the entries is the order of the bar's items, because SybeVelBottomBar walks
     * AppRoute.entries.
     */
    HOME(TabScreen("home", "首页", Icons.Outlined.Home)),
    SHELF(TabScreen("shelf", "书架", Icons.Outlined.CollectionsBookmark)),
    COMMUNITY(TabScreen("community", "社区", Icons.Outlined.Forum)),
    MINE(TabScreen("mine", "我的", Icons.Outlined.Person)),
    ;

    /** Routes of screens outside the tabs. */
    companion object {
        const val PROFILE = "profile"
        const val SECURITY = "security"
        const val IDENTITY_TITLES = "community-titles"
        const val COMMUNITY_ADMIN = "communityAdmin"
        /**
         * Builds a topic detail route from the id as given, without URI encoding.
         */
        fun topic(id: String) = "topicDetail/$id"
    }
}

/**
 * Draws one item per tab. A tab counts as selected when its route appears anywhere in the current
 * destination's hierarchy, so destinations nested under a tab still highlight it; a null
 * destination selects none.
 */
@Composable
fun SybeVelBottomBar(
    currentDestination: NavDestination?,
    badgeCount: Int,
    onShelfClick: () -> Unit,
    onTabClick: (AppRoute) -> Unit,
) {
    NavigationBar {
        for (tab in AppRoute.entries) {
            val selected = currentDestination?.hierarchy?.any { it.route == tab.screen.route } == true
            NavigationBarItem(
                selected = selected,
                onClick = { if (!selected) { if (tab == AppRoute.SHELF) onShelfClick() else onTabClick(tab) } },
                icon = {
                    BadgedBox(badge = { if (tab == AppRoute.MINE && badgeCount > 0) Badge { Text(badgeCount.toString()) } }) {
                        Icon(tab.screen.icon, contentDescription = null)
                    }
                },
                label = { Text(tab.screen.label) },
            )
        }
    }
}

/** The app's screens; each tab's screen joins the graph as its job is brought into the build. */
@Composable
fun SybeVelNavHost(appContainer: AppContainer, navController: NavHostController, padding: PaddingValues) {
    // A session the server ended sends the user to login, with nothing signed-in left behind.
    LaunchedEffect(navController) {
        // popUpTo(0) pops every entry before login is pushed. The collection lasts as long as this
        // composable stays and restarts only for a new controller.
        appContainer.sessionMonitor.invalidations.collect { navController.navigate("login") { popUpTo(0) } }
    }
    // Home is the start destination, so navigateRoot's pop to the start destination lands on it;
    // the scaffold's padding goes onto the host.
    NavHost(navController, startDestination = AppRoute.HOME.screen.route, modifier = Modifier.padding(padding)) {
        composable(AppRoute.HOME.screen.route) {
            // Home's links to more lists, custom lists and details are URI-encoded, and a blank
            // more type opens the news list.
            HomeRoute(
                appContainer.comicApi,
                appContainer.forumApi,
                appContainer.userTokenStore,
                groMoreHomeNativeAdRuntime = appContainer.adRuntime,
                onNavigateSearch = NavActionCallback(navController, 16),
                onNavigateCategory = NavActionCallback(navController, 17),
                onNavigateRank = NavActionCallback(navController, 18),
                onNavigateNotice = NavActionCallback(navController, 19),
                onNavigateMore = { navController.openIfKnown("comicMore/${Uri.encode(it.moreType.ifBlank { "news" })}") },
                onNavigateCustom = { title, query -> navController.openIfKnown("comicCustom?title=${Uri.encode(title)}&query=${Uri.encode(query)}") },
                onNavigateComicDetail = { navController.openIfKnown("comicDetail/${Uri.encode(it.id)}") },
            )
        }
        // Search opens its result screen with navigate rather than openIfKnown, encoding the key
        // into the query argument read by the route below.
        composable("comicSearch") {
            ComicSearchRoute(appContainer.comicRepository, appContainer.settings, onBack = { navController.popBackStack() },
                onOpenResult = { navController.navigate("comicSearchResult?key=${Uri.encode(it)}") })
        }
        // A missing key argument reaches the result screen as an empty string.
        composable("comicSearchResult?key={key}") { entry ->
            ComicSearchResultComposables.ComicSearchResultRoute(entry.arguments?.getString("key").orEmpty(), appContainer.comicRepository,
                appContainer.settings, appContainer.forumApi, appContainer.userTokenStore, onBackClick = { navController.popBackStack() },
                onNavigateComicDetail = { navController.openIfKnown("comicDetail/${Uri.encode(it)}") }, adRuntime = appContainer.adRuntime)
        }
        composable(AppRoute.SHELF.screen.route) {
            ShelfRoute(
                repository = appContainer.forumApi,
                userTokenStore = appContainer.userTokenStore,
                preferencesStore = appContainer.settings,
                // A new key each time the shelf shows again: favourites may have changed on the pages above it.
                refreshKey = remember { System.currentTimeMillis() },
                onRefreshConsumed = {},
                onNavigateLogin = { navController.openIfKnown("login") },
                onNavigateHistory = { navController.openIfKnown("history") },
                onNavigateComicDetail = { navController.openIfKnown("comicDetail/$it") },
            )
        }
        // The refresh token starts at 0 and changes when createPost's onPostCreated stores a new
        // time in this entry's saved state; the feed screen receives it as topicId.
        composable(AppRoute.COMMUNITY.screen.route) { entry ->
            val refreshToken by entry.savedStateHandle.getStateFlow("community_refresh_token", 0L).collectAsState()
            // The access host wraps the identity host, which wraps the feed. Its content action
            // opens the admin screen with no comment, and its mute action opens the mute screen
            // for the given id.
            CommunityAccessHost(
                sessions = appContainer.muteCoordinator,
                identities = appContainer.sessionStore.userToken,
                onContent = { navController.openIfKnown("communityAdmin") },
                onMute = { navController.openIfKnown("communityMute/$it") },
            ) {
            CommunityIdentityHost(appContainer.identityTitleRepository) {
            CommunityHomeRoute(
                repository = appContainer.communityRepository,
                userRepository = appContainer.forumApi,
                refreshBus = appContainer.refreshBus,
                userTokenStore = appContainer.userTokenStore,
                adRuntime = appContainer.adRuntime,
                onNavigateTopicPicker = { navController.openIfKnown("communityTopicPicker") },
                onNavigatePost = { navController.openIfKnown("postDetail/$it") },
                onNavigateUser = { navController.openIfKnown("userHome/$it") },
                onNavigateComic = { navController.openIfKnown("comicDetail/$it") },
                onNavigateReport = { navController.openIfKnown("communityReport/3/$it") },
                onNavigateLogin = { navController.openIfKnown("login") },
                onNavigateTopicDetail = { navController.openIfKnown("topicDetail/$it") },
                topicId = refreshToken,
            )
            }
            }
        }
        composable("postDetail/{postId}") { entry ->
            // The first commit's destination (PostScreenRoute.java), inside the host of the authors' identities.
            CommunityIdentityHost(appContainer.identityTitleRepository) { PostScreenRoute(navController, appContainer).invoke(this, entry, currentComposer, 0) }
        }
        composable("commentDetail/{commentId}") { entry ->
            // The access host gives an admin the manage entry in a comment's actions; the identity host the authors' titles.
            CommunityAccessHost(appContainer.muteCoordinator, appContainer.sessionStore.userToken,
                onContent = { navController.openIfKnown("${AppRoute.COMMUNITY_ADMIN}?comment=$it") }, onMute = { navController.openIfKnown("communityMute/$it") }) {
            CommunityIdentityHost(appContainer.identityTitleRepository) {
            // Reports open the report screen with whatever type and id the comment screen passes.
            CommentDetailScreen(entry.arguments?.getString("commentId").orEmpty(), appContainer.forumApi, appContainer.refreshBus, appContainer.sessionStore,
                onBack = { navController.popBackStack() }, onOpenUser = { navController.openIfKnown("userHome/$it") },
                onOpenLogin = { navController.openIfKnown("login") }, onReport = { sid, id -> navController.openIfKnown("communityReport/$sid/$id") })
            }
            }
        }
        // A missing topic id becomes an empty string, as the ids of the other detail routes here
        // do.
        composable("topicDetail/{topicId}") { entry ->
            CommunityIdentityHost(appContainer.identityTitleRepository) {
            TopicDetailScreen(entry.arguments?.getString("topicId").orEmpty(), appContainer.forumApi, appContainer.sessionStore, appContainer.refreshBus,
                onBack = { navController.popBackStack() }, onOpenPost = { navController.openIfKnown("postDetail/$it") },
                onOpenComics = { navController.openIfKnown("comicPosts/$it") }, onCreatePost = { navController.openIfKnown("createPost/$it") },
                onOpenLogin = { navController.openIfKnown("login") }, onOpenUser = { navController.openIfKnown("userHome/$it") })
            }
        }
        composable("comicPosts/{topicId}") { entry ->
            val topicId = entry.arguments?.getString("topicId").orEmpty()
            // post_refresh_token defaults to 0 and is handed to the list as pageId; new posts from
            // this screen are created under its own topicId.
            val refreshToken by entry.savedStateHandle.getStateFlow("post_refresh_token", 0L).collectAsState()
            ComicPostsRoute(topicId, appContainer.forumApi, appContainer.userTokenStore, appContainer.refreshBus,
                onBackClick = { navController.popBackStack() }, onNavigateLogin = { navController.openIfKnown("login") },
                onNavigateComicDetail = { navController.openIfKnown("comicDetail/${it.id}") },
                onNavigateCreatePost = { navController.openIfKnown("createPost/$topicId") }, pageId = refreshToken)
        }
        composable("communityFeed/{comicId}") { entry ->
            CommunityIdentityHost(appContainer.identityTitleRepository) {
            // comicId goes into the spec unchanged, so it is null when the argument is missing; a
            // null report target opens nothing.
            CommunityFeedRoute(
                spec = CommunityFeedSpec(comicId = entry.arguments?.getString("comicId")),
                repository = appContainer.communityRepository,
                userRepository = appContainer.forumApi,
                userTokenStore = appContainer.userTokenStore,
                refreshBus = appContainer.refreshBus,
                ad = appContainer.adRuntime,
                onBackClick = { navController.popBackStack() },
                onNavigatePost = { navController.openIfKnown("postDetail/${it.postId}") },
                onNavigateUser = { navController.openIfKnown("userHome/$it") },
                onNavigateComic = { navController.openIfKnown("comicDetail/$it") },
                onNavigateReport = { r -> r?.let { navController.openIfKnown("communityReport/${it.type}/${it.id}") } },
                onNavigateLogin = { navController.openIfKnown("login") },
            )
            }
        }
        // The token changes when publishTopic stores a new time here before popping. publishTopic
        // does this through previousBackStackEntry because the picker is the entry that opened it.
        composable("communityTopicPicker") { entry ->
            val refreshToken by entry.savedStateHandle.getStateFlow("topic_refresh_token", 0L).collectAsState()
            CommunityTopicPickerScreen(appContainer.forumApi, refreshToken, onBack = { navController.popBackStack() },
                onPickTopic = { navController.openIfKnown("createPost/$it") }, onPublishTopic = { navController.openIfKnown("publishTopic") })
        }
        composable("publishTopic") {
            PublishTopicRoute(appContainer.forumApi, appContainer.sessionStore, appContainer.refreshBus, onBack = { navController.popBackStack() },
                onPublished = {
                    navController.previousBackStackEntry?.savedStateHandle?.set("topic_refresh_token", System.currentTimeMillis())
                    navController.popBackStack()
                })
        }
        composable("createPost/{topicId}") { entry ->
            val topicId = entry.arguments?.getString("topicId").orEmpty()
            // The view model is scoped to this back-stack entry, so the form survives the trip to
            // pickPost and back.
            val viewModel: CreatePostViewModel = viewModel(factory = CreatePostViewModelFactory(topicId, appContainer.forumApi, appContainer.sessionStore, appContainer.refreshBus))
            val picked by entry.savedStateHandle.getStateFlow<String?>("pick_post_result", null).collectAsState()
            // Taken once: the picks handed back are cleared, so a later return here keeps what the form changed since.
            LaunchedEffect(picked) { picked?.let { viewModel.onComicsPicked(parseComicList(it)); entry.savedStateHandle["pick_post_result"] = null } }
            // Before pickPost opens, the current selection is stored as text in this entry's saved
            // state, where pickPost reads it as its previous entry. After a post, the feed's entry
            // gets a new token if it is on the stack. The stack then pops back to the community
            // tab, or pops only once when that tab is not on it.
            CreatePostRoute(topicId, appContainer.forumApi, appContainer.sessionStore, appContainer.refreshBus, onBackClick = { navController.popBackStack() },
                onNavigateLogin = { navController.openIfKnown("login") },
                onNavigatePickComic = {
                    entry.savedStateHandle["pick_post_initial_comics"] = comicListText(viewModel.state.value.selectedComics)
                    navController.openIfKnown("pickPost")
                },
                onPostCreated = {
                    // The new post shows in the community feed: its entry gets a new community_refresh_token.
                    runCatching { navController.getBackStackEntry(AppRoute.COMMUNITY.screen.route) }.getOrNull()
                        ?.savedStateHandle?.set("community_refresh_token", System.currentTimeMillis())
                    if (!navController.popBackStack(AppRoute.COMMUNITY.screen.route, false)) navController.popBackStack()
                },
                viewModel = viewModel)
        }
        // A null initial selection is parsed as empty text, and the confirmed pick goes back to
        // createPost's entry as pick_post_result.
        composable("pickPost") {
            val initial = navController.previousBackStackEntry?.savedStateHandle?.get<String?>("pick_post_initial_comics")
            PickComicForPostRoute(parseComicList(initial.orEmpty()), appContainer.forumApi, appContainer.sessionStore, onBack = { navController.popBackStack() },
                onConfirm = { picked ->
                    navController.previousBackStackEntry?.savedStateHandle?.set("pick_post_result", picked)
                    navController.popBackStack()
                })
        }
        // A missing or non-numeric type falls back to 3; the community home passes 3 and the comic
        // comment list passes 4.
        composable("communityReport/{type}/{id}") { entry ->
            CommunityReportScreen(
                appContainer,
                type = entry.arguments?.getString("type")?.toIntOrNull() ?: 3,
                targetId = entry.arguments?.getString("id").orEmpty(),
                onBack = navController::popBackStack,
            )
        }
        // Opened without a comment, the screen gets a null adminContext; with one, it gets that
        // comment as its target. The access host's content action does nothing here, because this
        // is already the admin screen.
        composable("${AppRoute.COMMUNITY_ADMIN}?comment={comment}") { entry ->
            CommunityAccessHost(appContainer.muteCoordinator, appContainer.sessionStore.userToken, onContent = {}, onMute = { navController.openIfKnown("communityMute/$it") }) {
                CommunityAdminManagementRoute(
                    repository = appContainer.communityAdmin, queryRepository = appContainer.communityAdmin2,
                    sessionRepository = appContainer.communityAdmin,
                    operationRuntime = AdminOperationRuntime(appContainer.muteCoordinator, appContainer.refreshBus),
                    refreshBus = appContainer.refreshBus, onBack = { navController.popBackStack() },
                    onNavigateLogin = { navController.openIfKnown("login") }, detailSource = null, filterFlow = null,
                    adminContext = entry.arguments?.getString("comment")?.let { AdminContext(AdminContext.Target("comment", it)) },
                )
            }
        }
        // For a valid id, the mute repository is remembered per user id, so recomposition keeps
        // the same one; onPendingUser stacks another mute screen for the new id.
        composable("communityMute/{id}") { entry ->
            // A missing, non-numeric, zero or negative id shows the error text instead of the mute screen.
            when (val userId = entry.arguments?.getString("id")?.toIntOrNull()?.takeIf { it > 0 }) {
                null -> Text("用户编号不正确，请返回重试")
                else -> remember(userId) { appContainer.forumApi.muteRepository(userId, appContainer.refreshBus) }.let { repository ->
                    CommunityMuteRoute(userId, repository, repository, onBack = { navController.popBackStack() }, onPendingUser = { navController.openIfKnown("communityMute/$it") })
                }
            }
        }
        // The mine tab, like login below, takes the whole container and controller and does its
        // own navigation.
        composable(AppRoute.MINE.screen.route) { MineRoute(appContainer, navController) }
        // The invite screen links on to code entry, whose invitationForum and rulesForum are both
        // the same ForumApi in AppContainer.
        composable("invite") {
            InviteRoute(appContainer.forumApi, appContainer.sessionStore, onBack = { navController.popBackStack() },
                onLogin = { navController.openIfKnown("login") }, onEnterCode = { navController.openIfKnown("invitationCode") })
        }
        // Messages open comic, topic and post details; community comments and comic comments go to
        // different detail routes.
        composable("message") {
            showMessageRoute(appContainer.comicRepository, appContainer.userTokenStore, appContainer.refreshBus,
                onBackClick = { navController.popBackStack() }, onNavigateLogin = { navController.openIfKnown("login") },
                onNavigateComicDetail = { navController.openIfKnown("comicDetail/$it") }, onNavigateTopicDetail = { navController.openIfKnown("topicDetail/$it") },
                onNavigatePostDetail = { navController.openIfKnown("postDetail/$it") },
                onNavigateCommunityCommentDetail = { navController.openIfKnown("commentDetail/$it") },
                onNavigateComicCommentDetail = { navController.openIfKnown("comicCommentDetail/$it") })
        }
        composable("invitationCode") {
            InvitationCodeRoute(appContainer.invitationForum, appContainer.rulesForum, appContainer.sessionStore, onBack = { navController.popBackStack() },
                onLogin = { navController.openIfKnown("login") })
        }
        composable("login") { LoginRoute(appContainer, navController) }
        composable("userHome/{userId}") { entry ->
            UserHomeRoute(entry.arguments?.getString("userId").orEmpty(), appContainer.contentRepository, onBack = { navController.popBackStack() },
                onOpenComic = { navController.openIfKnown("comicDetail/$it") }, onOpenPost = { navController.openIfKnown("postDetail/$it") },
                onOpenTopic = { navController.openIfKnown("topicDetail/$it") }, refreshBus = appContainer.refreshBus)
        }
        composable(AppRoute.IDENTITY_TITLES) {
            CommunityTitleScreen(repository = appContainer.identityTitleRepository, onBack = { navController.popBackStack() }, onLogin = { navController.openIfKnown("login") })
        }
        // Security links to the community titles screen registered just above it.
        composable(AppRoute.SECURITY) {
            SecurityRoute(accountRepository = appContainer.accountRepository, sessionStore = appContainer.sessionStore, onBack = { navController.popBackStack() }, onIdentityTitles = { navController.openIfKnown(AppRoute.IDENTITY_TITLES) })
        }
        // The view model is scoped to this entry and shared with the screen. Tapping the top bar
        // refreshes, and the extra action opens the user's home only once a profile has loaded.
        composable(AppRoute.PROFILE) {
            val profileViewModel: ProfileViewModel = viewModel(factory = ProfileViewModelFactory(appContainer.forumApi, appContainer.userTokenStore))
            route(appContainer.forumApi, appContainer.userTokenStore, onBackClick = { navController.popBackStack() },
                onNavigateLogin = { navController.openIfKnown("login") }, viewModel = profileViewModel, onTopBarClick = profileViewModel::refresh,
                onTopBarExtraClick = { profileViewModel.uiState.value.profile?.let { navController.openIfKnown("userHome/${it.id}") } })
        }
        // The reader opens through ChapterNavigator, while the comment, download, search and feed
        // links encode the id they get.
        composable("comicDetail/{id}") { entry ->
            ComicDetailScreen(
                appContainer,
                comicId = entry.arguments?.getString("id").orEmpty(),
                onBack = navController::popBackStack,
                onOpenReader = { comicId, chapterId -> ChapterNavigator(navController, 0)(comicId, chapterId, 0) },
                onOpenLogin = { navController.openIfKnown("login") },
                onOpenComments = { navController.openIfKnown("comicComments/${Uri.encode(it)}") },
                onOpenCommentDetail = { navController.openIfKnown("comicCommentDetail/${Uri.encode(it)}") },
                onOpenDownload = { navController.openIfKnown("downloadSelect/${Uri.encode(it)}") },
                onSearch = { navController.openIfKnown("comicSearchResult?key=${Uri.encode(it)}") },
                onOpenFeed = { navController.openIfKnown("communityFeed/${Uri.encode(it)}") },
            )
        }
        composable("history") {
            HistoryScreen(appContainer.comicRepository, onBack = { navController.popBackStack() }, onOpenComic = { navController.openIfKnown("comicDetail/${Uri.encode(it)}") })
        }
        composable("downloadSelect/{id}") { entry ->
            DownloadSelectScreen(appContainer, entry.arguments?.getString("id").orEmpty(), onBack = { navController.popBackStack() },
                onOpenDownloads = { navController.openIfKnown("downloadCache") }, onOpenVip = { navController.openIfKnown("vipCenter") },
                onLogin = { navController.openIfKnown("login") })
        }
        // Chapters opened from the download cache start the reader with offline=true.
        composable("downloadCache") {
            DownloadCacheScreen(appContainer, onBack = { navController.popBackStack() },
                onOpenChapter = { comicId, chapterId -> navController.openIfKnown("comicReader/${Uri.encode(comicId)}/${Uri.encode(chapterId)}?offline=true") })
        }
        // offline and index are optional arguments, defaulting to false and 0.
        composable(ComicReaderRouteSpec.ROUTE, arguments = listOf(
            navArgument("offline") { type = NavType.BoolType; defaultValue = false },
            navArgument("index") { type = NavType.IntType; defaultValue = 0 },
        )) { entry ->
            // The reading-reward gate's inputs (VIP or not, the reading reward's config) are known before the reader opens
            // (its ReaderViewModelSupport reads them from the ad runtime).
            val readingGate by remember { appContainer.adRuntime.readingGateFlow }.collectAsState(initial = null)
            // collectAsState starts at null, so nothing is drawn for this entry until the gate
            // flow gives its first value.
            if (readingGate == null) return@composable
            ComicReaderRoute(
                comicId = entry.arguments?.getString("comicId").orEmpty(),
                chapterId = entry.arguments?.getString("chapterId").orEmpty(),
                chapterIndex = entry.arguments?.getInt("index") ?: 0,
                offline = entry.arguments?.getBoolean("offline") ?: false,
                repository = appContainer.comicRepository,
                settingsStore = appContainer.settings,
                chapterEndAdConfigFlow = appContainer.readerChapterEndAdConfig,
                chapterEndAdEligibilityProvider = appContainer.auditSink,
                rewardGateEligibilityProvider = appContainer.adRuntime,
                readingRewardSessionBridge = appContainer.rewardSessionService,
                readingRewardAdRuntime = appContainer.adRuntime,
                onBackClick = { navController.popBackStack() },
                onNavigateVipCenter = { navController.openIfKnown("vipCenter") },
            )
        }
        composable("comicComments/{id}") { entry ->
            val comicId = entry.arguments?.getString("id").orEmpty()
            // A comic id that is not a number gives numericComicId 0; reports from this list use
            // type 4.
            CommentListRoute(
                comicId = comicId,
                repository = appContainer.commentApi,
                userTokenStore = appContainer.userTokenStore,
                refreshBus = appContainer.refreshBus,
                onBackClick = { navController.popBackStack() },
                onNavigateLogin = { navController.openIfKnown("login") },
                onNavigateCommentDetail = { _, commentId -> navController.openIfKnown("comicCommentDetail/${Uri.encode(commentId)}") },
                onNavigateReport = { _, commentId -> navController.openIfKnown("communityReport/4/$commentId") },
                numericComicId = comicId.toLongOrNull() ?: 0L,
            )
        }
        // Deleting the root comment closes the screen, and reports keep the type the screen
        // passes.
        composable("comicCommentDetail/{id}") { entry ->
            ComicCommentDetailRoute(
                commentId = entry.arguments?.getString("id").orEmpty(),
                pageSize = 0,
                repository = appContainer.commentApi,
                userTokenStore = appContainer.userTokenStore,
                refreshBus = appContainer.refreshBus,
                onBackClick = { navController.popBackStack() },
                onNavigateLogin = { navController.openIfKnown("login") },
                onNavigateReport = { type, id -> navController.openIfKnown("communityReport/$type/$id") },
                onRootDeleted = { navController.popBackStack() },
            )
        }
        // Both repository parameters receive the same ForumApi.
        composable("comicCategory") {
            ComicCategoryRoute(appContainer.forumApi, appContainer.forumApi, appContainer.userTokenStore, onBackClick = { navController.popBackStack() },
                onNavigateComicDetail = { navController.openComicDetailPage(it.id) }, adRuntime = appContainer.adRuntime)
        }
        // Rank opens search with navigate and details with openComicDetailPage, which encodes the
        // id.
        composable("comicRank") {
            showRankScreen(appContainer.primaryForumApi, appContainer.secondaryForumApi, appContainer.sessionStore, onBack = { navController.popBackStack() },
                onSearch = { navController.navigate("comicSearch") }, onComicClick = navController::openComicDetailPage, adRuntime = appContainer.adRuntime)
        }
        // A missing type key reaches ComicMoreType.fromKey as an empty string.
        composable("comicMore/{type}") { entry ->
            ComicMoreScreen(appContainer.contentRepository, ComicMoreType.fromKey(entry.arguments?.getString("type").orEmpty()),
                onBack = { navController.popBackStack() }, onComicClick = navController::openComicDetailPage)
        }
        // comicCustom's title and query arrive URI-encoded from the home screen, and
        // RouteDestinationContent draws the entry.
        composable("comicCustom?title={title}&query={query}") { entry -> RouteDestinationContent(navController, appContainer)(this, entry) }
        composable("noticeList") {
            NoticeListScreen(appContainer.noticeRepository, onBack = { navController.popBackStack() }, onOpenNotice = { navController.navigate("noticeDetail/$it") })
        }
        // noticeId is read as an Int, or 0 when it is absent; the list opens details with
        // navigate.
        composable("noticeDetail/{noticeId}", arguments = listOf(navArgument("noticeId") { type = NavType.IntType })) { entry ->
            NoticeDetailScreen(entry.arguments?.getInt("noticeId") ?: 0, appContainer.noticeRepository, onBack = { navController.popBackStack() })
        }
        // Settings can open the admin screen with no comment.
        composable("settings") {
            SettingsRoute(appContainer.appSettings, appContainer.sessionStore, appContainer.apiClient, onBack = { navController.popBackStack() },
                onOpenPushSettings = { navController.openIfKnown("pushSettings") }, onOpenAbout = { navController.openIfKnown("about") },
                onOpenCommunityAdmin = { navController.openIfKnown(AppRoute.COMMUNITY_ADMIN) })
        }
        composable("pushSettings") { PushSettingsRoute(appSettings = appContainer.appSettings, onBack = { navController.popBackStack() }) }
        // Help, feedback submission, the records list and feedback detail all use feedbackForum.
        composable("help") {
            HelpRoute(appContainer.feedbackForum, onBack = { navController.popBackStack() },
                onFeedback = { navController.openIfKnown("feedbackSubmit") }, onRecords = { navController.openIfKnown("feedbackRecord") })
        }
        composable("feedbackSubmit") { FeedbackRoute(appContainer.feedbackForum, onBack = { navController.popBackStack() }) }
        composable("feedbackRecord") {
            FeedbackRecordRoute(appContainer.feedbackForum, appContainer.userTokenStore, onBackClick = { navController.popBackStack() },
                onNavigateLogin = { navController.openIfKnown("login") }, onNavigateDetail = { navController.openIfKnown("feedbackDetail/$it") })
        }
        composable("feedbackDetail/{feedbackId}") { entry ->
            FeedbackDetailRoute(feedbackId = entry.arguments?.getString("feedbackId").orEmpty(), feedbackForum = appContainer.feedbackForum, onBack = { navController.popBackStack() })
        }
        composable("vipCenter") {
            VipCenterRoute(comicRepository = appContainer.comicRepository, sessionStore = appContainer.sessionStore, onBack = { navController.popBackStack() },
                onLogin = { navController.openIfKnown("login") })
        }
        composable("about") { AboutRoute(repository = appContainer.aboutRepository, onBack = { navController.popBackStack() }) }
    }
}

/** Opens [route] when a screen of the graph matches it; screens of jobs not built yet are skipped. */
internal fun NavHostController.openIfKnown(route: String) {
    // hasDeepLink misses routes with arguments ("comicDetail/{id}"), so the graph's own lookup decides.
    try {
        // When no destination matches the route, navigate throws IllegalArgumentException;
        // swallowing it turns such a link into a no-op with nothing shown.
        navigate(route)
    } catch (e: IllegalArgumentException) {
    }
}

/** Back to the home tab, the screens above it closed. */
internal fun NavHostController.navigateRoot() {
    // The pop keeps the start destination, which is home, and launchSingleTop stops a second home
    // from being pushed on top of it.
    navigate(AppRoute.HOME.screen.route) { popUpTo(graph.findStartDestination().id); launchSingleTop = true }
}

/**
 * The id is URI-encoded, so a slash or other reserved character stays inside the one path segment.
 */
internal fun NavHostController.openComicDetailPage(id: String) = openIfKnown("comicDetail/${Uri.encode(id)}")

/**
 * Follows the start state once the main screen shows. A session the server ends is followed by the
 * session monitor (to login, in SybeVelNavHost); a sign-out keeps the user where they are.
 */
suspend fun navigateByState(
    appContainer: AppContainer,
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    userSessionState: Any?,
    appState: AppInitUiState,
) {
}
