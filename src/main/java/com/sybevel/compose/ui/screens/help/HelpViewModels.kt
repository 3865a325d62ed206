/*
 * View models behind the help screens: the help questions, the feedback form, one feedback's
 * detail and the paged list of the user's feedback records. Each holds a MutableStateFlow that its
 * screen collects and starts its network calls in viewModelScope. Failures become a message in
 * state through Throwable.text, which rethrows cancellation. The form and the record list also
 * emit one-off results through a MutableSharedFlow with a small buffer.
 */
package com.sybevel.compose.ui.screens.help

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.FeedbackAttachment
import app.core.FeedbackDetailHost
import app.core.FeedbackRecordEffect
import app.core.FeedbackRecordItem
import app.core.FeedbackRecordUiState
import app.core.FeedbackState
import app.core.FeedbackType
import app.core.ForumApi
import app.core.HelpCategory
import app.core.SessionStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Cancellation is rethrown so a cancelled viewModelScope still ends the coroutine instead of
 * showing an error. Otherwise a null or blank message falls back to default.
 */
private fun Throwable.text(default: String) = if (this is CancellationException) throw this else message?.takeIf { it.isNotBlank() } ?: default

data class HelpUiState(val loading: Boolean = true, val categories: List<HelpCategory> = emptyList(), val errorMessage: String? = null)

/** The help page's questions and answers (feedback/index). */
class HelpViewModel(private val forumApi: ForumApi) : ViewModel() {
    /**
     * Starts with loading true, so the first frame shows the spinner before load's coroutine has
     * run.
     */
    val uiState = MutableStateFlow(HelpUiState())

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                // Categories with no questions are removed, so an all-empty response gives an
                // empty list.
                val categories = forumApi.fetchHelpContent().filter { it.questions.isNotEmpty() }
                // Replaces the whole state, which clears loading and any earlier error in one
                // step.
                uiState.update { HelpUiState(false, categories, null) }
            } catch (e: Throwable) {
                uiState.update { it.copy(loading = false, errorMessage = e.text("帮助内容加载失败")) }
            }
        }
    }
}

/** Writing a feedback ([FeedbackState]); sent with feedback/add. */
class FeedbackViewModel(private val forumApi: ForumApi) : ViewModel() {
    val uiState = MutableStateFlow(FeedbackState())
    /** A message to show; [sent] when the feedback went out. */
    val events = MutableSharedFlow<Pair<String, Boolean>>(extraBufferCapacity = 4)

    init {
        loadTypes()
    }

    fun loadTypes() {
        // The error is cleared at once, before the launch, so FeedbackRoute's effect keyed on
        // errorMessage sees null before any new failure sets it again.
        uiState.update { it.copy(errorMessage = null) }
        viewModelScope.launch {
            try {
                val types = forumApi.fetchFeedbackTypes()
                // A type already chosen survives a reload. Only when none is chosen does the first
                // returned type become selected, or null if the list is empty.
                uiState.update { it.copy(types = types, selectedType = it.selectedType ?: types.firstOrNull()?.id, errorMessage = null) }
            } catch (e: Throwable) {
                uiState.update { it.copy(errorMessage = e.text("反馈分类加载失败")) }
            }
        }
    }

    fun selectType(id: Int) = uiState.update { it.copy(selectedType = id) }
    fun updateText(text: String) = uiState.update { it.copy(content = text) }
    /**
     * At MAX_IMAGES the state comes back unchanged, so extra images are dropped without a message.
     */
    fun addImage(image: FeedbackAttachment) = uiState.update { if (it.images.size < FeedbackState.MAX_IMAGES) it.copy(images = it.images + image) else it }
    fun removeLastImage() = uiState.update { it.copy(images = it.images.dropLast(1)) }

    /** Sends the form with [contact], which the contact field hands over. */
    fun submit(contact: String) {
        // A submit made while one is marked as running is ignored.
        if (uiState.value.submitting) return
        // The contact is stored in the state's detail field first, so the form keeps it if the
        // send fails.
        uiState.update { it.copy(detail = contact) }
        // This snapshot is what gets sent, even if the user edits the form while the request runs.
        val state = uiState.value
        viewModelScope.launch {
            // The blank-content check sits inside the coroutine because emit suspends.
            if (state.content.isBlank()) {
                events.emit("请填写反馈内容" to false)
                return@launch
            }
            uiState.update { it.copy(submitting = true) }
            try {
                // A missing type is sent as 0. Content and contact are trimmed, and the images are
                // copied into a new ArrayList.
                val message = forumApi.submitFeedbackWithFiles(state.selectedType ?: 0, state.content.trim(), contact.trim(), ArrayList(state.images))
                // Success clears the text, the contact and the images but keeps the selected type.
                uiState.update { it.copy(submitting = false, content = "", detail = "", images = emptyList()) }
                // The server's message is shown, and true makes FeedbackRoute close the page after
                // it.
                events.emit(message to true)
            } catch (e: Throwable) {
                uiState.update { it.copy(submitting = false) }
                events.emit(e.text("反馈提交失败") to false)
            }
        }
    }
}

data class FeedbackDetailUiState(val loading: Boolean = true, val detail: FeedbackDetailHost? = null, val errorMessage: String? = null)

/** One feedback with its reply (feedback/show). */
class FeedbackDetailViewModel(private val feedbackId: String, private val forumApi: ForumApi) : ViewModel() {
    val uiState = MutableStateFlow(FeedbackDetailUiState())

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                // Replaces the whole state with the loaded detail, which clears loading and any
                // earlier error.
                uiState.update { FeedbackDetailUiState(false, forumApi.loadFeedback(feedbackId), null) }
            } catch (e: Throwable) {
                uiState.update { it.copy(loading = false, errorMessage = e.text("反馈详情加载失败")) }
            }
        }
    }
}

/** The signed-in user's feedback records, page by page (feedback/lists). */
class FeedbackRecordViewModel(private val repository: ForumApi, private val userTokenStore: SessionStore) : ViewModel() {
    val uiState = MutableStateFlow(FeedbackRecordUiState())
    val effects = MutableSharedFlow<FeedbackRecordEffect>(extraBufferCapacity = 4)

    fun load(page: Int, append: Boolean) {
        viewModelScope.launch {
            // A blank token means nobody is signed in: the login effect is emitted and no request
            // is made.
            if (userTokenStore.readUserToken().isBlank()) {
                effects.emit(FeedbackRecordEffect.NavigateLogin)
                return@launch
            }
            // An append sets only loadingMore and keeps the list and any error. A first-page load
            // shows the full spinner and clears the error.
            uiState.update { if (append) it.copy(loadingMore = true) else it.copy(loading = true, errorMessage = null) }
            try {
                val result = repository.loadFeedbackList(page, PAGE_SIZE)
                // nextPage becomes page + 1 only when the server reports more; loading page 2 with
                // hasMore gives 3. Null makes loadNextPage do nothing.
                uiState.update {
                    it.copy(
                        items = if (append) it.items + result.list else result.list,
                        loading = false,
                        loadingMore = false,
                        errorMessage = null,
                        nextPage = if (result.hasMore) page + 1 else null,
                    )
                }
            } catch (e: Throwable) {
                val message = e.text("反馈记录加载失败")
                uiState.update { it.copy(loading = false, loadingMore = false, errorMessage = message) }
                // A failed append also shows a short message, because the list stays on screen. A
                // failed first load relies on errorMessage alone.
                if (append) effects.emit(FeedbackRecordEffect.ShowMessage(message))
            }
        }
    }

    /**
     * A refresh always starts again from page 1 and replaces the items.
     */
    fun refresh() = load(page = 1, append = false)

    fun loadNextPage() {
        val state = uiState.value
        val next = state.nextPage ?: return
        // Skipped while any load runs, so repeated end-of-list calls do not ask for the same page
        // twice.
        if (!state.loading && !state.loadingMore) load(next, append = true)
    }

    fun onRecordClick(item: FeedbackRecordItem) {
        // tryEmit does not suspend, so it can be called straight from a click handler.
        effects.tryEmit(FeedbackRecordEffect.NavigateDetail(item.feedbackId))
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

/**
 * Builds a FeedbackRecordViewModel whatever modelClass is asked for. The unchecked cast holds only
 * when that class is requested.
 */
class FeedbackRecordViewModelFactory(private val repository: ForumApi, private val userTokenStore: SessionStore) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FeedbackRecordViewModel(repository, userTokenStore) as T
}
