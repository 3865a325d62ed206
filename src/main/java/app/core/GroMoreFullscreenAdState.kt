package app.core

/**
 * 广告状态数据类。
 *
 * @param status 当前广告状态
 * @param loadCount 已加载次数
 * @param showCount 已展示次数
 * @param hasShown 是否已至少展示过一次
 * @param videoCompleted 视频是否看完
 * @param videoSkipped 视频是否跳过
 */
data class GroMoreFullscreenAdState(
    val status: AdStatus,
    val loadCount: Int,
    val showCount: Int,
    val hasShown: Boolean,
    val videoCompleted: Boolean,
    val videoSkipped: Boolean
)
