/*
 * Draws the bottom navigation bar only while showNav is true. The selected tab is the first item
 * whose screen route matches any route in the current destination's hierarchy, and the badge count
 * comes from the UI state. The route callback is remembered across recompositions until either
 * source callback changes, then all three go to renderTab.
 */
package app.core

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy

internal class NavDestinationLambda(
    val showNav: Boolean,
    val onTabSelect: () -> Unit,
    val onNavigate: (String) -> Unit,
    val destination: NavDestination?,
    val uiState: State<MainUiState>
) : Function2<Composer,Int,Unit> {
    override fun invoke(composer: Composer, value: Int) {
        if (this.showNav) {
            // 当前目的地层级中任一路由匹配的导航项
            val currentTab = BottomNavItem.items.firstOrNull { item ->
                this.destination?.hierarchy?.any { it.route == item.screen.route } == true
            }
            val backStackEntry = this.uiState.value.badgeCount
            // 两个回调都未变化时复用已记住的回调
            composer.startReplaceGroup(-1633490746)
            // Uses the non-short-circuit or so both changed() calls always run and record their
            // arguments in the slot table.
            val changed = composer.changed(this.onTabSelect) or composer.changed(this.onNavigate)
            var remembered = composer.rememberedValue()
            if (changed || remembered === Composer.Empty) {
                remembered = CallbackLambda(13, this.onTabSelect, this.onNavigate)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val function = remembered as (String) -> Unit
            composer.endReplaceGroup()
            renderTab(currentTab, backStackEntry, function, composer, 0)
        }
    }
}
