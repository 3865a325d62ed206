package com.sybevel.compose.ui.screens.message

/** One-shot events of the message screen: where a tapped message leads, or a note to show. */
sealed interface MessageEvent {
    data object NavigateLogin : MessageEvent
    data class ComicDetail(val id: Long) : MessageEvent
    data class TopicDetail(val id: Long) : MessageEvent
    data class PostDetail(val id: Long) : MessageEvent
    data class CommunityCommentDetail(val id: Long) : MessageEvent
    data class ComicCommentDetail(val id: Long) : MessageEvent
    data class ShowMessage(val message: String) : MessageEvent
}
