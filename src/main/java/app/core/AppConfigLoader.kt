/*
 * Loads the app's startup configuration, either fresh from the backend's "init/index" endpoint or
 * from the JSON snapshot cached in the settings store, and builds an AppConfig from it through
 * ConfigFactory. fetchInitConfig saves the raw JSON and fetch time, which loadCachedConfig later
 * reads back and hands to parseCached. Both paths share one sequence counter, the ad identity and
 * the clock.
 */
package app.core

class AppConfigLoader(
    private val apiClient: ApiClient,
    private val settingsStore: SettingsStore,
    private val adIdentityProvider: AdIdentityProvider,
    private val nowEpochSeconds: EpochClock = { System.currentTimeMillis() / 1000L },
) {
    private val json = JsonParser()
    private val sequence = SequenceCounter()
    val configStore = ConfigStoreHolder(settingsStore.stringFlow(NoticePreferenceKeys.configJson, ""), this)

    suspend fun loadCachedConfig(): AppConfig? {
        val cached = settingsStore.readAll(listOf(NoticePreferenceKeys.configJson, NoticePreferenceKeys.configTimestamp))
        // A missing or non-numeric timestamp becomes 0; a missing snapshot becomes empty, which
        // parseCached turns into null.
        return parseCached(
            cached[NoticePreferenceKeys.configTimestamp].orEmpty().toLongOrNull() ?: 0L,
            cached[NoticePreferenceKeys.configJson].orEmpty(),
        )
    }

    suspend fun fetchInitConfig(): AppConfig {
        val response = apiClient.requestWithoutParams(path = "init/index")
        // Any code other than 1 fails, using the backend message or a fixed fallback when that
        // message is blank.
        if (response.code != 1) throw CoreBackendException(response.message.ifBlank { "启动配置加载失败" })
        val data = response.data as? JsonObject ?: throw CoreBackendException("启动配置数据格式不正确")
        val fetchedAt = System.currentTimeMillis()
        val snapshot = data.toString()
        // The snapshot is written before ConfigFactory runs, so a build failure still leaves the
        // new JSON cached.
        settingsStore.write(NoticePreferenceKeys.configJson, snapshot)
        settingsStore.write(NoticePreferenceKeys.configTimestamp, fetchedAt.toString())
        return ConfigFactory.create(data, snapshot, fetchedAt, sequence, adIdentityProvider(), nowEpochSeconds())
    }

    fun parseCached(storedAt: Long, snapshot: String): AppConfig? {
        if (snapshot.isBlank()) return null
        // Any exception, including a snapshot that is not a JSON object, yields null instead of
        // propagating.
        return runCatching {
            ConfigFactory.create(
                json.parse(snapshot).asObject(),
                snapshot,
                storedAt,
                sequence,
                adIdentityProvider(),
                nowEpochSeconds(),
            )
        }.getOrNull()
    }
}
