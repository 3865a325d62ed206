/*
 * Wraps a navigation controller and an action code as a no-argument callback. Invoking it maps the
 * code to going back, opening a named route with options, or leaving a refresh timestamp for the
 * previous screen and then going back. Codes not listed fall through to the comic search route.
 */
package app.core

import androidx.navigation.NavHostController

class NavActionHandler(
    private val navController: NavHostController,
    private val action: Int,
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0, 1, 4, 6, 8, 9, 11, 13, 17, 18, 20, 22, 23, 24, 26, 28 -> navController.popBackStack()
            2 -> navController.navigate("feedbackRecord")
            3 -> navController.navigate("feedbackSubmit")
            5 -> navController.navigate("login", RouteNavOptions(24))
            7 -> navController.navigate("login", RouteNavOptions(25))
            10 -> navController.navigate("login", RouteNavOptions(26))
            12 -> navController.navigate("login", RouteNavOptions(27))
            14 -> navController.navigate("login", RouteNavOptions(29))
            15 -> navController.navigate("communityAdmin", ScreenNavOptions(0))
            16 -> navController.navigate("community-titles", RouteNavOptions(28))
            // The timestamp must be written before popBackStack, because afterwards that entry is
            // no longer the previous one.
            19 -> {
                navController.previousBackStackEntry?.savedStateHandle
                    ?.set("login_success_refresh_token", System.currentTimeMillis())
                navController.popBackStack()
            }
            21 -> navController.navigate("login", ScreenNavOptions(1))
            25, 27 -> navController.navigate("comicSearch")
            else -> navController.navigate("comicSearch")
        }
    }
}
