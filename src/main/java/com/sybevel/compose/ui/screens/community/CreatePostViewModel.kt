package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdRequestHandler
import app.core.CreatePostState
import app.core.ForumApi
import app.core.SessionStore
import app.core.TopicChanged
import app.core.TopicPostsChanged
import app.core.TopicRefreshed
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 发帖页 ViewModel，负责草稿、关联漫画和提交状态。
 */
class CreatePostViewModel(
    topicId: String,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
    private val refreshBus: AdRequestHandler
) : ViewModel() {
    private var postJob: Job? = null

    private val _state = MutableStateFlow(
        CreatePostState(topicId, "", emptyList(), emptyList(), false, false, null)
    )
    val state = _state.asStateFlow()

    private val _events = MutableSharedFlow<String>()
    val events = _events.asSharedFlow()

    private val logTag = "CreatePost:$topicId:${hashCode()}"

    // 发帖成功后通知话题相关页面刷新。
    private fun publishPostCreated(posted: CreatePostState) {
        val topicId = posted.topicId
        refreshBus.post(TopicPostsChanged(topicId, logTag))
        refreshBus.post(TopicChanged(topicId, logTag))
        if (posted.selectedComics.isNotEmpty()) {
            refreshBus.post(TopicRefreshed(topicId, logTag))
        }
    }

    /**
     * 发送帖子。
     */
    fun submit(content: String) {
        viewModelScope.launch {
            // The snapshot is taken before validation, so the topic and selected comics sent are
            // the ones present when submit started.
            val current = _state.value
            // Surrounding whitespace is removed before both the empty check and the upload, so
            // whitespace-only input is rejected.
            val plainContent = content.trim()
            if (plainContent.isBlank()) {
                _state.update { it.copy(error = "内容不能为空") }
                return@launch
            }
            // Nothing here blocks a second submit while one is in flight; each call launches its
            // own request.
            _state.update { it.copy(submitting = true, error = null) }
            try {
                repository.createPost(current.topicId, plainContent, current.selectedComics)
                _state.update {
                    it.copy(
                        submitting = false,
                        submitted = true,
                        error = null
                    )
                }
                // Runs only after createPost returns, so listeners refresh against data that
                // already contains the post.
                publishPostCreated(current)
            } catch (error: Throwable) {
                _state.update {
                    // A blank or null exception message falls back to the generic send failure
                    // text.
                    it.copy(
                        submitting = false,
                        error = error.message?.takeIf { message -> message.isNotBlank() }
                            ?: "发送失败，请稍后重试"
                    )
                }
            }
        }
    }
}
