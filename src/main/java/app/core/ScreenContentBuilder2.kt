/*
 * Maps a numeric screen index to one Compose screen and connects that screen's callbacks to the
 * shared navigation controller. The builder holds the dependency container, the controller and the
 * index, and its invoke operator draws the matching screen for a back stack entry. Route arguments
 * are read from the entry's argument bundle, and bad ids show an error text in place of the
 * screen. The comic picker and the publish screen exchange data through saved-state handles on
 * neighbouring back stack entries.
 */
package app.core

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * The index is fixed at construction, so each instance always draws the same screen, and every
 * callback shares the one navController.
 */
class ScreenContentBuilder2(
    @JvmField val dependencies: AppContainer,
    @JvmField val navController: NavHostController,
    @JvmField val screenIndex: Int,
) {
    // Without an explicit index this builds the comic picker screen.
    constructor(navController: NavHostController, dependencies: AppContainer) : this(dependencies, navController, 7)

    /**
     * The animatedContentScope parameter is not used, and entry is read only by the branches that
     * take route arguments.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The else branch catches every index not listed here, including negative ones and
        // anything above 16, and draws the audit screen.
        when (screenIndex) {
            0 -> IdentityTitleScreen(identity = dependencies.state.identity, onBack = { navController.popBackStack() }, onOpenCommunityAdmin = { navController.navigate(AppRoute.COMMUNITY_ADMIN) })
            // Index 1 opens community admin management with no initial target, unlike index 2.
            1 -> CommunityAdminManagementRoute(service = dependencies.communityAdmin, postCooldown = dependencies.communityAdmin2, adRequest = dependencies.adRequest, auditSink = dependencies.auditSink, rewardHandler = dependencies.rewardHandler, onBack = { navController.popBackStack() }, onUserPage = { navController.navigate(AppRoute.USER_MANAGEMENT) }, initialSettings = dependencies.state.mute, initialHistory = dependencies.sessionStore.preferences)
            2 -> {
                // Missing arguments become empty strings, which then fail both the content-type
                // lookup and the regex check, so the branch falls through to the error text.
                val type = entry.arguments?.getString("type").orEmpty()
                val id = entry.arguments?.getString("id").orEmpty()
                val contentType = CommunityContentType.fromValue(type)
                // Only a known content type with a positive numeric id forms a valid target.
                val target = if (contentType != null && Regex("[1-9][0-9]*").matches(id)) {
                    // The regex does not bound length, so an id like "99999999999" matches but
                    // overflows Int. toIntOrNull then returns null, and the error text is shown.
                    id.toIntOrNull()?.takeIf { it > 0 }?.let { CommunityContentTarget(contentType, it) }
                } else {
                    null
                }
                when (target) {
                    // The branch does not navigate on invalid input; the user leaves through the
                    // system back action.
                    null -> Text("内容编号不正确，请返回重试")
                    else -> CommunityAdminManagementRoute(service = dependencies.communityAdmin, postCooldown = dependencies.communityAdmin2, adRequest = dependencies.adRequest, auditSink = dependencies.auditSink, rewardHandler = dependencies.rewardHandler, onBack = { navController.popBackStack() }, onUserPage = { navController.navigate(AppRoute.USER_MANAGEMENT) }, initialSettings = dependencies.state.mute, initialHistory = dependencies.sessionStore.preferences, initialTarget = target)
                }
            }
            3 -> {
                // "0", "-3", "abc" and a missing id all become null here and lead to the error
                // text.
                val userId = entry.arguments?.getString("id")?.toIntOrNull()?.takeIf { it > 0 }
                when (userId) {
                    null -> Text("用户编号不正确，请返回重试")
                    else -> CommunityMuteUi(userId = userId, muteCoordinator = dependencies.muteCoordinator, initialSettings = dependencies.state.mute, onBack = { navController.popBackStack() }, onMuteCompleted = { _ -> navController.popBackStack() })
                }
            }
            4 -> {
                // A null argument bundle gives noticeId 0, which is passed through without any
                // check.
                val noticeId = entry.arguments?.getInt("noticeId") ?: 0
                NoticeDetailScreen(noticeId, dependencies.noticeRepository, onBack = { navController.popBackStack() })
            }
            // Each related item selected on the detail screen pushes its topic route on top of the
            // current entry.
            5 -> PostDetailScreen(dependencies.forumApi, dependencies.rewardHandler, dependencies.sessionStore, onBack = { navController.popBackStack() }, onOpenRelated = { related -> navController.navigate(AppRoute.topic(related)) })
            6 -> {
                // The pick route is built from a string read from this entry's saved state under
                // the key "initial_comics_for_pick", which may be null.
                PublishTopicRoute(forumApi=dependencies.forumApi,sessionStore=dependencies.sessionStore,rewardHandler=dependencies.rewardHandler,onBack={navController.popBackStack()},onPickComic={navController.navigate(AppRoute.pickPost(navController.currentBackStackEntry?.savedStateHandle?.get<String>("initial_comics_for_pick")))},onPublished={navController.popBackStack()})
            }
            7 -> {
                // Seed data is read from the entry below this one, meaning the screen that opened
                // the picker.
                val previous = navController.previousBackStackEntry
                val initialSelected = previous?.savedStateHandle?.get<String?>("pick_post_initial_comics")
                // With no saved value, parseComicList gets an empty string.
                val selected = parseComicList(initialSelected.orEmpty())
                // The result must be written before popBackStack. After the pop,
                // previousBackStackEntry refers to a different entry, and the screen that opened
                // the picker would not find "pick_post_result".
                PickComicForPostRoute(initialSelected = selected, forumApi = dependencies.forumApi, sessionStore = dependencies.sessionStore, onBack = { navController.popBackStack() }, onCreateComic = { navController.navigate(AppRoute.publishTopic(fid = 0)) }, onConfirm = { picked -> navController.previousBackStackEntry?.savedStateHandle?.set("pick_post_result", picked); navController.popBackStack() })
            }
            // A missing sid becomes 0 and missing string arguments become empty, so ReportScreen
            // has to handle blank targets.
            8 -> ReportScreen(sid = entry.arguments?.getInt("sid") ?: 0, userId = entry.arguments?.getString("targetId").orEmpty(), recordType = entry.arguments?.getString("target").orEmpty(), forumApi = dependencies.forumApi, sessionStore = dependencies.sessionStore, onBack = { navController.popBackStack() }, onSuccess = { navController.popBackStack() })
            9 -> VipCenterRoute(comicRepository = dependencies.comicRepository, sessionStore = dependencies.sessionStore, onBack = { navController.popBackStack() }, onOpenEvents = { navController.navigate(AppRoute.comics("vip-events")) })
            10 -> InvitationCodeRoute(invitationForum = dependencies.invitationForum, rulesForum = dependencies.rulesForum, sessionStore = dependencies.sessionStore, onBack = { navController.popBackStack() }, onReport = { navController.navigate(AppRoute.REPORT) }, onInviterVisibility = { navController.navigate(AppRoute.INVITER_VISIBILITY) })
            11 -> AboutRoute(repository = dependencies.aboutRepository, onBack = { navController.popBackStack() })
            12 -> PushSettingsRoute(appSettings = dependencies.appSettings, onBack = { navController.popBackStack() })
            // A missing feedbackId reaches the route as an empty string.
            13 -> FeedbackDetailRoute(feedbackId = entry.arguments?.getString("feedbackId").orEmpty(), feedbackForum = dependencies.feedbackForum, sessionStore = dependencies.sessionStore, onBack = { navController.popBackStack() }, onDownloadAttachment = { navController.navigate(AppRoute.ATTACHMENT_DOWNLOAD) })
            14 -> FeedbackRoute(dependencies.feedbackForum, onBack = { navController.popBackStack() })
            15 -> SecurityRoute(accountRepository = dependencies.accountRepository, sessionStore = dependencies.sessionStore, onBack = { navController.popBackStack() }, onIdentityTitles = { navController.navigate(AppRoute.IDENTITY_TITLES) })
            16 -> InviterVisibilityRoute(rulesForum = dependencies.rulesForum, sessionStore = dependencies.sessionStore, onBack = { navController.popBackStack() }, onReport = { navController.navigate(AppRoute.REPORT) }, onProfile = { navController.navigate(AppRoute.PROFILE) }, onInviterVisibility = { navController.navigate(AppRoute.INVITER_VISIBILITY) })
            else -> AuditScreen(offlineAudit = dependencies.offlineAudit, sessionStore = dependencies.sessionStore, onBack = { navController.popBackStack() }, onOpenProfile = { navController.navigate(AppRoute.PROFILE) })
        }
    }
}
