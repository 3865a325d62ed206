package app.core

/** Navigation requests of the comment and post screens that [UiEventCollector] (modes 0 and 1) carries out; each [value] is the target's id. */
data class CommentClick(val value: String) : NavigationEvent
data class UserClick(val value: String) : NavigationEvent
data class PostClick(val value: String) : NavigationEvent
data class PostNavigate(val value: String) : NavigationEvent
data object ComicBack : NavigationEvent
