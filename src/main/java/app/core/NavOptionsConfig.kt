package app.core

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/**
 * The options of one navigation a nav callback starts ([id] names the call site): the target is
 * opened at most once on top of the stack, so repeated taps do not stack copies of it.
 */
class NavOptionsConfig(val id: Int) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}

typealias RouteNavOptions = NavOptionsConfig
typealias ScreenNavOptions = NavOptionsConfig
typealias NavBuilderAction = NavOptionsConfig
typealias NavBuilderBlock = NavOptionsConfig

object NavStackUtil {
    /** Drops the state saved for the current destination's route, so going back to it later starts afresh. */
    fun clearNavStack(navController: NavHostController) {
        navController.currentDestination?.route?.let { navController.clearBackStack(it) }
    }
}
