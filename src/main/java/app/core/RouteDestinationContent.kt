/*
 * Renders the custom comic list destination from a navigation back stack entry. It reads the
 * title, parses the encoded query argument into a key-value map, and passes both to
 * comicCustomContent. The content also receives the container's comic repository and navigation
 * callbacks for going back, retrying from the root and opening a comic.
 */
package app.core

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class RouteDestinationContent(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val title = backStackEntry.arguments?.getString("title").orEmpty()
        val queryEncoded = backStackEntry.arguments?.getString("query").orEmpty()
        // The whole argument is decoded once, and each key and value is decoded again after the
        // split. For example, "sort=hot&page=2" becomes {sort=hot, page=2}.
        val queryDecoded = Uri.decode(queryEncoded).orEmpty()
        val query = if (queryDecoded.isBlank()) {
            emptyMap()
        } else {
            queryDecoded.split("&")
                .mapNotNull { segment ->
                    val equals = segment.indexOf("=")
                    // Segments with no "=" or with "=" first are dropped, while an empty value is
                    // kept. For a repeated key, toMap keeps the last value.
                    if (equals <= 0) {
                        null
                    } else {
                        val key = Uri.decode(segment.substring(0, equals)).orEmpty()
                        val value = Uri.decode(segment.substring(equals + 1)).orEmpty()
                        if (key.isBlank()) null else key to value
                    }
                }
                .toMap()
        }
        val repository = container.comicRepository
        comicCustomContent(
            title = title,
            query = query,
            comicRepository = repository,
            onBack = navController::popBackStack,
            onRetry = navController::navigateRoot,
            onOpenComic = navController::openComicDetailPage,
        )
    }
}
