package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/** The app's shared objects, created once by the Application. */
class AppContainer(val context: Context) {
    val settings = SettingsStore(context)
    val sessionStore = SessionStore(settings)
    val userTokenStore: SessionStore = sessionStore
    val apiClient = ApiClient(baseUrl = settings::apiBaseUrl, userToken = sessionStore::readUserToken)
    val forumApi = ForumApi(apiClient)
    val communityRepository: ForumApi = forumApi
    val comicApi = ComicApi(apiClient)
    val comicRepository = ComicRepository(apiClient)
    val refreshBus = RefreshBus()
    val appInitRepository = AppConfigLoader(apiClient, settings, ::adIdentity)
    val noticeRepository = NoticeRepository(apiClient, settings)
    val startupNoticeRepository: NoticeRepository = noticeRepository
    val splashAds = SplashAds(context)
    val versionCode: Long = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    @SuppressLint("HardwareIds")
    private fun adIdentity(): AdIdProvider? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.let(::AdIdProvider)
}
