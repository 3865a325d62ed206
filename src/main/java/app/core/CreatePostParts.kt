/*
 * Holds the create-post screen's state, its one-off effects and the composable pieces its form is
 * built from. CreatePostContent lays the form out as one LazyColumn driven by a CreatePostState,
 * and it passes each user action up through its callbacks. The top app bar and the snackbar host
 * sit around it. prepareSelectedImageFiles turns picked uris into in-memory images, which the
 * state then carries. comicListText and parseComicList carry the selected comics between screens
 * as JSON text.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive

/** The create-post state under the name its content composable gives it. */
typealias CreatePostUiState = CreatePostState

/** The create-post form: the topic it goes to, the body, picked images and comics, and the send state. */
data class CreatePostState(
    val topicId: String,
    val text: String,
    val images: List<CreatePostPreparedImage>,
    val selectedComics: List<CommunityRelatedComic>,
    val submitting: Boolean,
    val submitted: Boolean,
    val error: String?,
) {
    /** A post with images goes out as an upload (ForumApi.publishPost). */
    val isUploading: Boolean get() = submitting && images.isNotEmpty()
}

/** The picked images as the send rule sees them: a post goes out only without pictures (ForumApi.publishPost refuses them). */
sealed interface CreatePostPicks {
    /**
     * No image picked; createPostPicksFor gives this for a count of zero or below.
     */
    data object EmptyPicks : CreatePostPicks
    /**
     * Only made by createPostPicksFor, so count is always above zero.
     */
    data class Picked(val count: Int) : CreatePostPicks
}

/**
 * For example, 0 and -1 both give EmptyPicks, and 3 gives Picked(3).
 */
fun createPostPicksFor(count: Int): CreatePostPicks = if (count <= 0) CreatePostPicks.EmptyPicks else CreatePostPicks.Picked(count)

/** The send button's label. */
@Composable
fun TextButtonContent(state: CreatePostState) = Text(if (state.submitting) "发布中" else "发布")

/** The add-images button of the form; off while a post is being sent. */
@Composable
fun CreatePostImageSection(isSubmitting: Boolean, onClick: () -> Unit, imageCount: Int) {
    // The label shows the count once at least one image is picked; for example, 2 gives "添加图片（已选
    // 2）".
    TextButton(onClick = onClick, enabled = !isSubmitting) { Text(if (imageCount > 0) "添加图片（已选 $imageCount）" else "添加图片") }
}

/**
 * One-off outcomes of the screen: the post was created, open the comic picker for a topic, go to
 * login, or show a message.
 */
sealed interface CreatePostEffect {
    data object PostCreated : CreatePostEffect
    data class NavigateToComicPicker(val topicId: String) : CreatePostEffect
    data object NavigateLogin : CreatePostEffect
    data class ShowMessage(val text: String) : CreatePostEffect
}

/** A picked image read into memory, keyed by its uri. */
class CreatePostPreparedImage(val id: String, val fileName: String, val mimeType: String, val bytes: ByteArray)

/**
 * A refresh event naming the topic it concerns and the source that raised it.
 */
class TopicChanged(val topicId: String, val source: String) : AppRefreshEvent
class TopicRefreshed(val topicId: String, val source: String) : AppRefreshEvent

/** Reads each picked uri off the main thread; one that cannot be read is skipped. */
suspend fun prepareSelectedImageFiles(context: Context, uris: List<Uri>): List<CreatePostPreparedImage> = withContext(Dispatchers.IO) {
    // mapNotNull over runCatching leaves out any uri whose read throws or yields null. The result
    // can therefore be shorter than uris, but it keeps their order.
    uris.mapNotNull { uri ->
        runCatching {
            val resolver = context.contentResolver
            // The name comes from the resolver's first row. With no cursor, no row or a null name,
            // the uri's last path segment is used instead, and "image.jpg" when that is blank.
            val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            } ?: uri.lastPathSegment.orEmpty().ifBlank { "image.jpg" }
            // A null stream makes the lambda return null, which drops this uri; readBytes holds
            // the whole file in memory.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return@runCatching null
            // The uri's string becomes the image's id, which the list keys and the remove callback
            // use; a missing type falls back to "image/jpeg".
            CreatePostPreparedImage(uri.toString(), name, resolver.getType(uri) ?: "image/jpeg", bytes)
        }.getOrNull()
    }
}

object AppSpacing {
    val Space4 = 4.dp
    val Space12 = 12.dp
    val Space14 = 14.dp
}

internal val emptyShape = RoundedCornerShape(8.dp)

/**
 * The three image painters share one flat color. The two slots are the label of the select-comic
 * button and the text shown when no comic is related.
 */
object ComposableConstants {
    val placeholder = ColorPainter(Color(0xFFE0E0E0))
    val error = ColorPainter(Color(0xFFE0E0E0))
    val fallback = ColorPainter(Color(0xFFE0E0E0))
    val selectComicButtonContent: @Composable RowScope.() -> Unit = { Text("选择漫画") }
    val emptyComicsContent: @Composable () -> Unit = { Text("暂无关联漫画", Modifier.padding(14.dp)) }
}

object PickComicAppBarSlots {
    /**
     * Label of the comic picker's confirm button.
     */
    val buttonContent: @Composable RowScope.() -> Unit = { Text("确定") }
}

/** The selected comics as text for a saved-state hand-back ("pick_post_result"). */
fun comicListText(comics: List<CommunityRelatedComic>): String = JsonArray(comics.map { c ->
    JsonObject(mapOf("id" to JsonPrimitive(c.id), "name" to JsonPrimitive(c.name), "pic" to JsonPrimitive(c.coverUrl),
        "author" to JsonPrimitive(c.author), "score" to JsonPrimitive(c.score), "state" to JsonPrimitive(c.state),
        "hits" to JsonPrimitive(c.hits), "fav" to JsonPrimitive(c.isFavorite), "nums" to JsonPrimitive(c.relatedCount)))
}).toString()

/**
 * Reverses comicListText. Text that does not parse as a JSON array gives an empty list, and
 * elements that are not objects are skipped.
 */
fun parseComicList(text: String): List<CommunityRelatedComic> =
    (runCatching { kotlinx.serialization.json.Json.parseToJsonElement(text) }.getOrNull() as? JsonArray).orEmpty().mapNotNull { e ->
        val o = e as? JsonObject ?: return@mapNotNull null
        // A missing or non-primitive field reads as an empty string.
        fun s(k: String) = (o[k] as? JsonPrimitive)?.content.orEmpty()
        // A "fav" is true only when its content is "true", and a "nums" that is not an integer
        // becomes 0. For example, {"fav":true,"nums":"x"} gives isFavorite true and relatedCount
        // 0.
        CommunityRelatedComic(s("id"), s("name"), s("pic"), s("author"), s("score"), s("state"), s("hits"), s("fav") == "true", s("nums").toIntOrNull() ?: 0)
    }

/** The signed-in session as a flow: null while logged out. */
val SessionStore.loginProvider get() = userToken.map { token -> (token as? String)?.takeIf { it.isNotBlank() } }

/** The topic tags (bbs/tags) a new topic can carry; none when they cannot be loaded. */
fun ForumApi.getSectionsProvider() = flow { emit(fetchTags()) }.catch { emit(emptyList()) }

/**
 * One related comic, shown as cover, name and summary. The row only takes taps while selected is
 * true, and only then shows the remove label.
 */
@Composable
fun SelectedComicCard(comic: CommunityRelatedComic, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = selected, onClick = onClick).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cover is drawn at a fixed 40 by 54 dp.
        CreatePostComicCover(comic.coverUrl, comic.name, Modifier.size(40.dp, 54.dp))
        // weight(1f) gives the text column all the width left between the cover and the remove
        // label.
        androidx.compose.foundation.layout.Column(Modifier.weight(1f)) {
            Text(comic.name, style = MaterialTheme.typography.titleSmall)
            Text(comic.getSummary(), style = MaterialTheme.typography.bodySmall)
        }
        if (selected) Text("移除", color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
fun CreatePostSnackbarHost(snackbarHostState: SnackbarHostState) = SnackbarHost(snackbarHostState)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreatePostTopAppBar(uiState: CreatePostState, onBackClick: () -> Unit, onSubmitClick: () -> Unit) {
    // The actions slot reuses CreatePostTopBarContent, here wired to the submit callback.
    TopAppBar(
        title = { Text("发布帖子") },
        navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
        actions = { with(CreatePostTopBarContent(onSubmitClick, uiState)) { invoke() } },
    )
}

/** The form: header, body editor, picked images, related comics; the error of the last send under the editor. */
@Composable
fun CreatePostContent(
    uiState: CreatePostState,
    onTextChange: (String) -> Unit,
    onAddImagesClick: () -> Unit,
    onRemoveImageClick: (String) -> Unit,
    onClearImages: () -> Unit,
    onPickComicClick: () -> Unit,
    onRemoveComicClick: (String) -> Unit,
    contentPadding: PaddingValues,
) {
    // imePadding keeps the list clear of the soft keyboard, while contentPadding comes from the
    // caller.
    LazyColumn(Modifier.fillMaxSize().imePadding(), contentPadding = contentPadding, verticalArrangement = Arrangement.spacedBy(AppSpacing.Space12)) {
        item { CreatePostHeaderCard("发布帖子") }
        item { CreatePostEditorCard(uiState.text, "分享你的想法", !uiState.submitting, onTextChange) }
        // The error line is added only while error is non-null.
        uiState.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        // The notice and its clear action show whenever at least one image is picked, whether or
        // not an error is set.
        if (uiState.images.isNotEmpty()) item { CreatePostResidualAttachmentNotice(uiState.images.size, true, onClearImages) }
        // The keys are the image ids (uri strings); they must be unique within the list, since
        // LazyColumn does not accept repeated keys.
        items(uiState.images, key = { it.id }) { image ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(image.fileName, Modifier.weight(1f))
                // Removal reports the image's id rather than its index.
                TextButton(onClick = { onRemoveImageClick(image.id) }) { Text("移除") }
            }
        }
        // The add-images button reuses CreatePostTopBarContent, here with the add-images callback.
        item { with(CreatePostTopBarContent(onAddImagesClick, uiState)) { invoke() } }
        // Comic removal is passed up by the comic's id.
        item { CreatePostComicSection(uiState.selectedComics, uiState.submitting, onPickComicClick) { onRemoveComicClick(it.id) } }
    }
}
