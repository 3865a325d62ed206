package com.sybevel.compose.ui.screens.community

/** One-off events of the topic detail screen: a message, or a screen to open. */
interface TopicDetailEvent {
    data class ShowMessage(val message: String) : TopicDetailEvent
}
