/*
 * Holds one community post with its author, topic, media and counters. dislikeCount and myReaction
 * default to 0 when callers omit them.
 */
package app.core

data class CommunityPost(val id: String, val topicId: String, val authorUserId: String, val text: String, val likeCount: Int, val addTime: String, val authorName: String, val authorAvatarUrl: String, val isLiked: Boolean, val canDelete: Boolean, val isTopicOwner: Boolean, val postCount: Int, val commentCount: Int, val pictures: List<Any>, val comics: ArrayList<Any>, val bookCount: Int, val listenCount: Int, val topicName: String, val dislikeCount: Int = 0, val myReaction: Int = 0)
