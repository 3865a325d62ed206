/*
 * Maps an integer id to one navigation action, packaged as a no-argument function that callers
 * simply invoke. Depending on the id, it pops the back stack, navigates to a fixed route, or first
 * writes a timestamp into the previous entry's saved state so the screen returned to can see a
 * changed token.
 */
package app.core

import androidx.navigation.NavHostController

/**
 * 导航操作回调
 * invoke() 按 id 执行对应的导航操作
 */
class NavActionCallback(
    val navController: NavHostController,
    val id: Int
) : () -> Unit {

    override fun invoke() {
        // Any id outside 0–21, including a negative one, falls to the else branch, which pops just
        // as id 0 does.
        when (id) {
            0 -> navController.popBackStack()
            1 -> {
                // The token is written before popping because previousBackStackEntry points at a
                // different entry afterwards; with no previous entry the ?. chain skips the write
                // and only the pop runs.
                navController.previousBackStackEntry?.savedStateHandle?.set("shelf_refresh_token", System.currentTimeMillis())
                navController.popBackStack()
            }
            // The login cases differ only in the number given to NavOptionsConfig: 2, 3, 4, 5 and
            // 6 for ids 2, 5, 8, 10 and 13.
            2 -> navController.navigate("login", NavOptionsConfig(2))
            3 -> navController.navigate("vipCenter")
            4 -> {
                navController.previousBackStackEntry?.savedStateHandle?.set("post_refresh_token", System.currentTimeMillis())
                navController.popBackStack()
            }
            5 -> navController.navigate("login", NavOptionsConfig(3))
            6 -> {
                navController.previousBackStackEntry?.savedStateHandle?.set("post_refresh_token", System.currentTimeMillis())
                navController.popBackStack()
            }
            7 -> {
                navController.previousBackStackEntry?.savedStateHandle?.set("comic_detail_comment_refresh_token", System.currentTimeMillis())
                navController.popBackStack()
            }
            8 -> navController.navigate("login", NavOptionsConfig(4))
            9 -> {
                NavStackUtil.clearNavStack(navController)
                navController.popBackStack()
            }
            10 -> navController.navigate("login", NavOptionsConfig(5))
            11 -> {
                NavStackUtil.clearNavStack(navController)
                navController.popBackStack()
            }
            12 -> navController.popBackStack()
            13 -> navController.navigate("login", NavOptionsConfig(6))
            14 -> navController.navigate("vipCenter")
            15 -> navController.popBackStack()
            16 -> navController.navigate("comicSearch")
            17 -> navController.navigate("comicCategory")
            18 -> navController.navigate("comicRank")
            19 -> navController.navigate("noticeList")
            20 -> navController.popBackStack()
            21 -> navController.navigate("vipCenter")

            else -> navController.popBackStack()
        }
    }
}
