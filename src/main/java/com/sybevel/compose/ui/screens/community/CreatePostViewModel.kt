/*
 * Keeps the draft of a new post in a topic (the text, the prepared images and the linked comics)
 * in one CreatePostState flow, and sends it. submit checks the text and the stored user token
 * before calling createPost. On success it marks the state submitted, posts refresh events for the
 * topic on the RefreshBus and emits PostCreated. Navigation and short messages go out through the
 * effects flow, whose buffer of 8 lets emits return before a collector takes them. While a send is
 * running, image removal and the image picker are refused with a message.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.CreatePostEffect
import app.core.CreatePostPreparedImage
import app.core.CommunityRelatedComic
import app.core.RefreshBus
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
    private val refreshBus: RefreshBus
) : ViewModel() {
    private var postJob: Job? = null

    private val _state = MutableStateFlow(
        CreatePostState(topicId, "", emptyList(), emptyList(), false, false, null)
    )
    val state = _state.asStateFlow()

    private val _events = MutableSharedFlow<String>()
    val events = _events.asSharedFlow()

    private val _effects = MutableSharedFlow<CreatePostEffect>(extraBufferCapacity = 8)
    val effects = _effects.asSharedFlow()

    /**
     * Passed as the source on every refresh event; the hash code tells two screens on the same
     * topic apart.
     */
    private val logTag = "CreatePost:$topicId:${hashCode()}"

    // 发帖成功后通知话题相关页面刷新。
    private fun publishPostCreated(posted: CreatePostState) {
        val topicId = posted.topicId
        refreshBus.post(TopicPostsChanged(topicId, logTag))
        refreshBus.post(TopicChanged(topicId, logTag))
        // TopicRefreshed goes out only when comics were linked; the other two events are posted
        // after every successful send.
        if (posted.selectedComics.isNotEmpty()) {
            refreshBus.post(TopicRefreshed(topicId, logTag))
        }
    }

    /**
     * 发送帖子。
     */
    fun submit(content: String) {
        viewModelScope.launch {
            // The state is read once at the start, so the topic and comics sent, and the ones
            // reported to the bus, are those present when the coroutine began.
            val current = _state.value
            // The argument, not the state text, is what gets sent, after trimming; a blank
            // argument sets the empty-content error and stops.
            val plainContent = content.trim()
            if (plainContent.isBlank()) {
                _state.update { it.copy(error = "内容不能为空") }
                return@launch
            }
            // A guest is sent to login; the draft stays for the return.
            if (userTokenStore.readUserToken().isBlank()) {
                _effects.emit(CreatePostEffect.NavigateLogin)
                return@launch
            }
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
                publishPostCreated(current)
                _effects.emit(CreatePostEffect.PostCreated)
            } catch (error: Throwable) {
                // Any failure clears submitting and shows the exception message, or a generic
                // send-failure notice when the message is blank.
                _state.update {
                    it.copy(
                        submitting = false,
                        error = error.message?.takeIf { message -> message.isNotBlank() }
                            ?: "发送失败，请稍后重试"
                    )
                }
            }
        }
    }

    fun submit() = submit(_state.value.text)

    /** The body is capped at 600 characters; a longer paste is cut with a notice. */
    fun onTextChange(text: String) {
        // For a 650-character paste the first 600 characters are kept and the notice is set. Any
        // text of 600 characters or fewer clears the error, including the empty-content one.
        _state.update { it.copy(text = text.take(600), error = "帖子正文最多 600 字，已自动截断".takeIf { text.length > 600 }) }
    }

    fun onRemoveImage(id: String) {
        // While a send is running the image stays and a ShowMessage effect is emitted instead.
        if (_state.value.submitting) showError("正在发布，请稍后再删除图片")
        else _state.update { it.copy(images = it.images.filterNot { image -> image.id == id }) }
    }

    fun onRemoveComic(id: String) {
        _state.update { it.copy(selectedComics = it.selectedComics.filterNot { comic -> comic.id == id }) }
    }

    fun clearSelectedImages() {
        _state.update { it.copy(images = emptyList()) }
    }

    /** The picker opens unless a post is being sent; it caps one pick at three images. */
    fun onAddImagesClick(onLaunchPicker: () -> Unit) {
        if (_state.value.submitting) showError("正在发布，请稍后") else onLaunchPicker()
    }

    fun onImagesPrepared(images: List<CreatePostPreparedImage>) {
        // New images are appended; for a repeated id the copy already in the list is kept.
        _state.update { it.copy(images = (it.images + images).distinctBy { image -> image.id }) }
    }

    fun onPickComicClick() {
        viewModelScope.launch { _effects.emit(CreatePostEffect.NavigateToComicPicker(_state.value.topicId)) }
    }

    /** The comics chosen on the pick screen replace the selection. */
    fun onComicsPicked(comics: List<CommunityRelatedComic>) {
        _state.update { it.copy(selectedComics = comics) }
    }

    /** A message passed in by navigation has been shown: the error it replaced is cleared. */
    fun onMessageShown(messageKey: String) {
        // Any non-blank key clears whatever error is set; a blank key changes nothing.
        if (messageKey.isNotBlank()) _state.update { it.copy(error = null) }
    }

    private fun showError(text: String) {
        viewModelScope.launch { _effects.emit(CreatePostEffect.ShowMessage(text)) }
    }
}
