/*
 * Adapts a (String, String, Int) callback into navigation to a comic reader route. The Int
 * argument goes first, the two strings follow in order, and the last flag is fixed to false in
 * both branches.
 */
package app.core

import androidx.navigation.NavHostController

class ChapterNavigator(
    private val navController: NavHostController,
    private val mode: Int
) : Function3<String, String, Int, Unit> {
    override fun invoke(p1: String, p2: String, p3: Int) {
        when (mode) {
            0 -> {
                val route = ComicReaderRouteSpec.buildRoute(p3, p1, p2, false)
                navController.navigate(route)
            }
            else -> {
                val route = ComicReaderRouteSpec.buildRoute(p3, p1, p2, false)
                navController.navigate(route)
            }
        }
    }
}
