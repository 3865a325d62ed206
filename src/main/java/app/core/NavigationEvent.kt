package app.core

/** Navigation requests a screen's view model sends to its route. */
interface NavigationEvent

/** Where a navigation request leads. */
interface NavigationDestination

/** A route to open, with the arguments it carries. */
interface NavigationRoute

/** A route to open, with the arguments it carries. */
interface NavRoute

/** A report screen to open for a target. */
interface NavigationReport

/** A screen to open with a search keyword. */
interface NavigationResult
