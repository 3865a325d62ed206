/*
 * Navigation event that holds an integer sid and a target identifier string.
 */
package app.core

data class NavigateReport(val sid: Int, val targetId: String) : NavigationEvent
