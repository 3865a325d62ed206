package app.core

/** The chapter-end ad config as the reader route is handed it. */
typealias ConfigFlow = kotlinx.coroutines.flow.Flow<ReadConfig>

/**
 * 读者章节末尾广告的展示与加载参数。
 *
 * @param enabled 是否启用该广告位
 * @param codeId 广告代码位 ID
 * @param loadTimeoutMillis 加载超时时间（毫秒）
 * @param minimumVisibleSeconds 最小可见时间（秒）
 */
data class ReadConfig(
    val enabled: Boolean,
    val codeId: String,
    val loadTimeoutMillis: Long,
    val minimumVisibleSeconds: Long,
    val retryCount: Long = 0L,
) {
    /**
     * Output uses the name ReaderChapterEndAdPlacementConfig rather than ReadConfig, so any text
     * matching on it must use that name.
     */
    override fun toString(): String =
        "ReaderChapterEndAdPlacementConfig(enabled=$enabled, codeId=$codeId, " +
            "loadTimeoutMillis=$loadTimeoutMillis, minimumVisibleSeconds=$minimumVisibleSeconds)"

    companion object {
        /** 未启用、空代码位；超时与可见秒数默认为 5 秒、0 秒。 */
        val DEFAULT = ReadConfig(
            enabled = false,
            codeId = "",
            loadTimeoutMillis = 5_000L,
            minimumVisibleSeconds = 0L,
        )
    }
}
