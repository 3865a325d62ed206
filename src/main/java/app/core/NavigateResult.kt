package app.core

/**
 * 导航到指定页面
 */
data class NavigateResult(
    val keyword: String
) : NavigationResult
