/*
 * Message event that serves as both a navigation event and a topic-detail event.
 */
package app.core

import com.sybevel.compose.ui.screens.community.TopicDetailEvent

data class ShowMessageEvent3(val message: String) : NavigationEvent, TopicDetailEvent {
    override fun toString(): String = "ShowMessage(message=$message)"
}
