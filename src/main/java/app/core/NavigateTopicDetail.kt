/*
 * Carries a topic id as an AdSlotListener value; equality compares topicId.
 */
package app.core

data class NavigateTopicDetail(
    val topicId: String,
) : AdSlotListener
