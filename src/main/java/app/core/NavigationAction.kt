/*
 * Turns a numeric id into one navigation step, run against the given controller whenever the
 * instance is called as a no-argument callback. Twelve ids simply pop the back stack. Twelve
 * others open the login route with a numbered options builder, and two open the history and
 * topic-picker routes. Ids 19, 22 and 26 first stamp refresh tokens on the previous back-stack
 * entry and then pop, so the screen returned to can tell it should reload.
 */
package app.core

import androidx.navigation.NavHostController

/**
 * The id is fixed at construction, so each instance performs the same single action every time it
 * is invoked.
 */
class NavigationAction(val navController: NavHostController, val id: Int) : () -> Unit {
    override fun invoke() {
        when (id) {
            0 -> {
                navController.popBackStack()
            }
            1 -> {
                // Login branches differ only in which builder type and number they pass as
                // navigation options for the same route.
                val navOptions = NavBuilderAction(13)
                navController.navigate("login",  navOptions)
            }
            2 -> {
                navController.popBackStack()
            }
            3 -> {
                val navOptions = NavBuilderAction(14)
                navController.navigate("login",  navOptions)
            }
            4 -> {
                navController.popBackStack()
            }
            5 -> {
                val navOptions = NavBuilderAction(22)
                navController.navigate("login",  navOptions)
            }
            6 -> {
                navController.popBackStack()
            }
            7 -> {
                val navOptions = NavBuilderBlock(5)
                navController.navigate("login",  navOptions)
            }
            8 -> {
                navController.navigate(route = "history")
            }
            9 -> {
                navController.popBackStack()
            }
            10 -> {
                navController.navigate(route = "communityTopicPicker")
            }
            11 -> {
                val navOptions = NavBuilderBlock(6)
                navController.navigate("login",  navOptions)
            }
            12 -> {
                navController.popBackStack()
            }
            13 -> {
                navController.popBackStack()
            }
            14 -> {
                val navOptions = NavBuilderBlock(9)
                navController.navigate("login",  navOptions)
            }
            15 -> {
                navController.popBackStack()
            }
            16 -> {
                val navOptions = NavBuilderBlock(10)
                navController.navigate("login",  navOptions)
            }
            17 -> {
                navController.popBackStack()
            }
            18 -> {
                val navOptions = NavBuilderBlock(11)
                navController.navigate("login",  navOptions)
            }
            19 -> {
                // The token is written before popBackStack because afterwards
                // previousBackStackEntry would point at a different entry; the current time makes
                // every write a new value. With no previous entry nothing is stored, but the pop
                // still runs.
                navController.previousBackStackEntry?.savedStateHandle?.set("community_refresh_token", System.currentTimeMillis())
                navController.popBackStack()
            }
            20 -> {
                navController.popBackStack()
            }
            21 -> {
                val navOptions = NavBuilderBlock(12)
                navController.navigate("login",  navOptions)
            }
            22 -> {
                navController.previousBackStackEntry?.savedStateHandle?.set("topic_refresh_token", System.currentTimeMillis())
                navController.popBackStack()
            }
            23 -> {
                val navOptions = NavBuilderBlock(13)
                navController.navigate("login",  navOptions)
            }
            24 -> {
                navController.popBackStack()
            }
            25 -> {
                val navOptions = NavBuilderBlock(14)
                navController.navigate("login",  navOptions)
            }
            26 -> {
                // Both keys go on the same previous entry, each from its own currentTimeMillis
                // call, so the two values can differ.
                navController.previousBackStackEntry?.savedStateHandle?.set("topic_refresh_token", System.currentTimeMillis())
                navController.previousBackStackEntry?.savedStateHandle?.set("comic_posts_refresh_token", System.currentTimeMillis())
                navController.popBackStack()
            }
            27 -> {
                navController.popBackStack()
            }
            28 -> {
                val navOptions = NavBuilderBlock(15)
                navController.navigate("login",  navOptions)
            }
            else -> {
                navController.popBackStack()
            }
        }
    }
}
