package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.work.WorkManager
import com.sybevel.compose.data.local.AppDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** The app's shared objects, created once by the Application. */
class AppContainer(val context: Context) {
    val settings = SettingsStore(context)
    val sessionStore = SessionStore(settings)
    val userTokenStore: SessionStore = sessionStore
    val sessionMonitor = SessionMonitor(sessionStore)
    /** The app-access session from the start's handshake; its token goes with every request. */
    val appSession = MutableStateFlow<Session?>(null)
    val apiClient = ApiClient(baseUrl = settings::apiBaseUrl, userToken = sessionStore::readUserToken, sessionToken = { appSession.value?.accessToken }, onSessionInvalid = sessionMonitor::invalidate)
    val authClient: AuthApi = AuthClient(
        SignedAuthEndpoint(apiClient, DeviceKeySigner("security_v3_device_key"), ACCESS_BUILD_ID, ACCESS_KEY_ID),
    ) { mapOf("device_id" to adIdentity()?.deviceId.orEmpty(), "version_code" to versionCode.toString()) }
    val forumApi = ForumApi(apiClient, 0)
    val communityRepository: ForumApi = forumApi
    val primaryForumApi: ForumApi = forumApi
    val secondaryForumApi: ForumApi = forumApi
    val feedbackForum: ForumApi = forumApi
    val invitationForum: ForumApi = forumApi
    val rulesForum: ForumApi = forumApi
    val comicApi = ComicApi(apiClient)
    val comicRepository = ComicRepository(apiClient)
    val contentRepository = ContentRepository(apiClient)
    val refreshBus = RefreshBus()
    val adRequestHandler: RefreshBus = refreshBus
    val comicDetailApi = ComicDetailApi(apiClient)
    internal val commentApi = CommentApi(apiClient)
    internal val aboutRepository: CommentApi = commentApi
    val appSettings = AppSettingsRepository(context, settings, sessionStore)
    val appInitRepository = AppConfigLoader(apiClient, settings, ::adIdentity)
    val noticeRepository = NoticeRepository(apiClient, settings)
    val accountRepository = AccountRepository(apiClient, sessionStore)
    val identityTitleRepository = IdentityTitleRepository(CommunityRemote(apiClient), accountRepository)
    val startupNoticeRepository: NoticeRepository = noticeRepository
    val splashAds = SplashAds(context)
    /** The splash triggers' daily counts; one per process, as its storage failures block a trigger for the process. */
    val splashLimiter = TriggerRateLimiter(settings)
    /** The cold start's splash opportunity, claimed by the first host that handles it. */
    val gate = ColdStartGate()
    /** Downloaded chapters in app storage. */
    val auditSink = OfflineChapterRepository(context, 12)
    val downloadDao by lazy { AppDatabase.getInstance(context).downloadDao() }
    val downloadRepository by lazy { DownloadRepository3(apiClient, downloadDao, WorkManager.getInstance(context), auditSink) }
    val mineProfileStore = MineProfileStore(forumApi, sessionStore)
    val adRuntime = AdRuntime(context, appInitRepository.configStore, mineProfileStore)
    val shelfFullscreenAds = ShelfFullscreenAds(adRuntime, settings)
    /** The reader's chapter-end ad placement; its minimum visible time is capped at 300 s. */
    val readerChapterEndAdConfig = adRuntime.slotFlow(AdPlacement.ReaderChapterEnd)
        .map { ReadConfig(it.enabled, it.codeId, it.timeoutMillis, it.intervalSeconds.coerceIn(0L, 300L)) }
    /** The community admin session; the server decides what it grants. */
    val muteCoordinator = MuteCoordinator(apiClient, context.communityAdminSessionDataStore) { AccountSnapshot(sessionStore.readSession()) }
    /** Community admin operations and queries under the admin session of [muteCoordinator]. */
    val communityAdmin = CommunityAdminClient(RemoteClient(apiClient), muteCoordinator, muteCoordinator)
    val communityAdmin2 = CommunityAdminClient2(RemoteClient(apiClient), muteCoordinator)
    val readingRewardClient = ReadingRewardClient(apiClient) { System.currentTimeMillis() / 1000L }
    /** The reading reward the reader's gate meets: the reader's confirmed state, tickets kept across restarts. */
    val readingRewardState = StateSink(sessionStore)
    val rewardSessionService = RewardSessionService(
        sessionStore, AppAccessProofProvider(settings), readingRewardClient, readingRewardState,
        GuestRewardStore(settings), readingRewardState,
        RewardConfigSource({ appInitRepository.loadCachedConfig()?.adConfig?.readingReward }, { appInitRepository.fetchInitConfig().adConfig.readingReward }),
    )
    /** The download reward: tickets kept on the device, the server's reward/download_* calls, the placement's availability. */
    val downloadCoordinator = DownloadCoordinator(
        AuthSessionStore(sessionStore), DownloadPendingStore(settings), DownloadRepository(apiClient, RewardQueryClient(apiClient)),
    ) { adRuntime.awaitSlot(AdPlacement.DownloadReward).isValid() }
    val versionCode: Long = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    @SuppressLint("HardwareIds")
    private fun adIdentity(): AdIdProvider? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.let(::AdIdProvider)

    private companion object {
        // The build and key ids AppAccessClientConfig names.
        const val ACCESS_BUILD_ID = "android-m7q4r8-1.0.12-12"
        const val ACCESS_KEY_ID = "android_prod_v4_202609"
    }
}
