package app.core

import androidx.navigation.NavHostController

/** Opens the detail page of the comic whose id it is given (a list screen's comic tap; [kind] names the call site). */
class NavHandler(private val navController: NavHostController, val kind: Int) : (String) -> Unit {
    override fun invoke(id: String) = navController.openComicDetailPage(id)
}
