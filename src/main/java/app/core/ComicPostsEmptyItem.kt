/*
 * Adds one lazy-list item holding an empty-state card whose add button hands the tap straight to
 * the caller's onPost callback.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add

fun LazyListScope.comicPostsEmptyItem(
    onPost: () -> Unit,
) {
    item {
        ComicPostsStateCard(
            title = "暂无关联漫画",
            message = "这个话题下还没有帖子关联漫画。发布帖子时可以添加漫画，之后会出现在这里。",
            actionLabel = "发布帖子",
            icon = Icons.Outlined.Add,
            onClick = onPost,
        )
    }
}
