package app.core

/** A community refresh event, with the screen that sent it. */
interface CommunityEvent : AppRefreshEvent { val source: String }

/** A refresh event about one post. */
interface PostEvent : CommunityEvent
