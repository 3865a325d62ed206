/*
 * Builds the create-post screen in Compose. CreatePostRoute connects a CreatePostViewModel to the
 * UI: its state flow drives recomposition, and its one-off effects become navigation callbacks and
 * snackbars. CreatePostScreen and the card helpers only render the state they are given and send
 * user events back as callbacks. Photos go from the system picker through
 * prepareSelectedImageFiles, on a coroutine, into the view model. An add-images click goes to the
 * view model first, along with a callback it can use to open the picker. All cards share one
 * rounded shape.
 */
package app.core

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ImageNotSupported
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.sybevel.compose.ui.screens.community.CreatePostViewModel
import com.sybevel.compose.ui.screens.community.CreatePostViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Used by every card, the editor field and the comic surface, so changing it here restyles the
 * corners of all of them together.
 */
private val CreatePostCardShape = RoundedCornerShape(8.dp)

/**
 * Shows a tinted card with residualCount placed into its message and a button that only invokes
 * onClick. Any clearing of leftover attachments is left to the caller. The count is shown as
 * given, so zero or negative values are not filtered here.
 */
@Composable
internal fun CreatePostResidualAttachmentNotice(
    residualCount: Int,
    show: Boolean,
    onClick: () -> Unit
) {
    AnimatedVisibility(visible = show) {
    // The errorContainer colour at 72% alpha sets this card apart from the plain surface cards
    // that use the same shape and 1 dp elevation.
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = CreatePostCardShape,
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer.copy(
                alpha = 0.72f
            )
        ),
        elevation = CardDefaults.elevatedCardElevation(
            defaultElevation = 1.dp
        )
    ) {
        // The whole card leaves the layout when show is false; its content animates along with it.
        AnimatedVisibility(visible = show) {
            // animateContentSize eases height changes, for example when a different count makes
            // the message wrap onto another line.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize()
                    .padding(AppSpacing.Space14),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.Space4)
            ) {
                Text(
                    text = "上一次仍有 $residualCount 项图片或漫画没有上传完成，请点击重试或删除后再提交。"
                )

                TextButton(onClick = onClick) {
                    Text(
                        text = "清除残留并继续填写",
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
    }
}

/**
 * Sets the colours and the shared shape around SelectedComicCard, using surfaceVariant at 65%
 * alpha. How selection and clicks behave is decided inside SelectedComicCard.
 */
@Composable
internal fun CreatePostSelectedComicCard(
    comic: CommunityRelatedComic,
    selected: Boolean,
    onClick: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = CreatePostCardShape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f),
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    ) {
        SelectedComicCard(
            comic = comic,
            selected = selected,
            onClick = onClick
        )
    }
}

@Composable
internal fun CreatePostComicCover(
    coverUrl: String,
    title: String,
    modifier: Modifier = Modifier
) {
    // Blank covers both empty and whitespace-only URLs. Either one skips the image load and shows
    // a centred icon, which is decorative and so has no content description.
    if (coverUrl.isBlank()) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.ImageNotSupported,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Returning here keeps the AsyncImage below from also being placed in the same modifier
        // bounds.
        return
    }

    // Coil loads the URL and crops it to fill the modifier bounds, using title as the
    // accessibility text. The shared placeholder, error and fallback painters cover loading,
    // failure and a null model.
    AsyncImage(
        model = coverUrl,
        contentDescription = title,
        modifier = modifier,
        placeholder = ComposableConstants.placeholder,
        error = ComposableConstants.error,
        fallback = ComposableConstants.fallback,
        contentScale = ContentScale.Crop
    )
}

/**
 * Stateless: the caller owns text, and each keystroke goes out through onTextChange. The field
 * shows an edit only after the caller passes the new text back in. With enabled false, it accepts
 * no input.
 */
@Composable
internal fun CreatePostEditorCard(
    text: String,
    hint: String,
    enabled: Boolean,
    onTextChange: (String) -> Unit
) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = CreatePostCardShape,
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.elevatedCardElevation(
            defaultElevation = 1.dp
        )
    ) {
        // minLines = 14 and heightIn(min = 320.dp) both set a minimum height. Longer text still
        // makes the field grow past that.
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 320.dp),
            placeholder = {
                Text(text = hint)
            },
            textStyle = MaterialTheme.typography.bodyLarge,
            shape = CreatePostCardShape,
            minLines = 14
        )
    }
}

/**
 * Shows the given title in titleLarge above a fixed reminder line.
 */
@Composable
internal fun CreatePostHeaderCard(
    title: String
) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = CreatePostCardShape,
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.elevatedCardElevation(
            defaultElevation = 1.dp
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppSpacing.Space14),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.Space4)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold
            )

            // Limited to two lines with an ellipsis, so on narrow screens the reminder cannot push
            // the editor further down.
            Text(
                text = "发帖前请确认内容清晰、相关漫画可选，以及没有残留的失败图片。",
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Places ComicPickerSection inside the shared card style, passing items, callbacks and enabled
 * through unchanged.
 */
@Composable
internal fun CreatePostComicSection(
    comics: List<CommunityRelatedComic>,
    enabled: Boolean,
    onConfirm: () -> Unit,
    onItemClick: (CommunityRelatedComic) -> Unit
) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = CreatePostCardShape,
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.elevatedCardElevation(
            defaultElevation = 1.dp
        )
    ) {
        ComicPickerSection(
            items = comics,
            onConfirm = onConfirm,
            onItemClick = onItemClick,
            enabled = enabled
        )
    }
}


/**
 * create post route
 *
 * @param topicId topic id
 * @param repository Compose UI 数据仓库
 * @param userTokenStore 用户 token 存储
 * @param refreshBus 刷新事件总线
 * @param onBackClick back click
 * @param onNavigateLogin navigate login
 * @param onNavigatePickComic navigate pick comic
 * @param onPostCreated post created
 * @param modifier 可选修饰符
 * @param messageKey message key
 * @param viewModel viewModel
 */
@Composable
fun CreatePostRoute(
    topicId: String,
    repository: ForumApi,
    userTokenStore: SessionStore,
    refreshBus: RefreshBus,
    onBackClick: () -> Unit,
    onNavigateLogin: () -> Unit,
    onNavigatePickComic: (String) -> Unit,
    onPostCreated: () -> Unit,
    modifier: Modifier = Modifier,
    messageKey: String = "",
    viewModel: CreatePostViewModel = viewModel(
        factory = CreatePostViewModelFactory(
            topicId = topicId,
            repository = repository,
            userTokenStore = userTokenStore,
            refreshBus = refreshBus
        )
    )
) {
    // collectAsState subscribes to the view model's state flow. The delegate below reads its
    // current value, so each new state recomposes this route.
    val uiStateHolder: State<CreatePostState> = viewModel.state.collectAsState()
    val uiState: CreatePostState by uiStateHolder
    // Remembered so one host survives recomposition. The effect collector and the Scaffold must
    // show snackbars on the same instance.
    val snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
    val context: Context = LocalContext.current
    val coroutineScope: CoroutineScope = rememberCoroutineScope()

    // Requests still images only. The multi-select contract below limits one pick to at most 3
    // items.
    val imagePickerRequest: PickVisualMediaRequest =
        PickVisualMediaRequest(
            mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly
        )

    // Rebuilt only when the scope, context or view model changes. Each result starts a coroutine
    // in the composition scope, which turns the returned URIs into CreatePostPreparedImage items
    // and then hands them to the view model. A cancelled pick returns an empty list, which takes
    // the same path. The coroutine is cancelled if the route leaves composition before preparation
    // finishes.
    val onImagesPicked: (List<Uri>) -> Unit =
        remember(
            coroutineScope,
            context,
            viewModel
        ) {
            { uris: List<Uri> ->
                coroutineScope.launch {
                    val preparedFiles: List<CreatePostPreparedImage> =
                        prepareSelectedImageFiles(
                            context = context,
                            uris = uris
                        )

                    viewModel.onImagesPrepared(preparedFiles)
                }

                // Ends the lambda with Unit, so it returns nothing instead of the Job from launch,
                // matching the declared type.
                Unit
            }
        }

    // The picker enforces maxItems = 3, so onImagesPicked never receives more than three URIs from
    // a single pick.
    val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>> =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickMultipleVisualMedia(
                maxItems = 3
            ),
            onResult = onImagesPicked
        )

    // The view model gets the launch as a callback, so whether the picker opens at all is decided
    // inside its onAddImagesClick.
    val onAddImagesClick: () -> Unit =
        remember(
            viewModel,
            uiStateHolder,
            imagePickerLauncher,
            imagePickerRequest
        ) {
            {
                viewModel.onAddImagesClick(
                    onLaunchPicker = {
                        imagePickerLauncher.launch(imagePickerRequest)
                    }
                )
            }
        }

    // Runs on first composition and again each time messageKey changes, including when it is left
    // at its default, and reports the key to the view model.
    LaunchedEffect(
        key1 = messageKey
    ) {
        viewModel.onMessageShown(
            messageKey = messageKey
        )
    }

    // Keyed on viewModel, so one collector runs per instance and restarts if a different view
    // model is supplied. showSnackbar suspends until the snackbar is dismissed or times out. While
    // a message is visible, the collector does not handle the next effect, even PostCreated or a
    // navigation.
    LaunchedEffect(
        key1 = viewModel
    ) {
        viewModel.effects.collect { effect: CreatePostEffect ->
            when (effect) {
                is CreatePostEffect.PostCreated -> {
                    onPostCreated()
                }

                is CreatePostEffect.NavigateToComicPicker -> {
                    onNavigatePickComic(effect.topicId)
                }

                CreatePostEffect.NavigateLogin -> {
                    onNavigateLogin()
                }

                is CreatePostEffect.ShowMessage -> {
                    snackbarHostState.showSnackbar(
                        message = effect.text
                    )
                }
            }
        }
    }

    // Text, removal, comic and submit events go straight to view-model method references. Only
    // adding images passes through the remembered wrapper above, so that the picker launch can be
    // handed over.
    CreatePostScreen(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onTextChange = viewModel::onTextChange,
        onAddImagesClick = onAddImagesClick,
        onRemoveImageClick = viewModel::onRemoveImage,
        onPickComicClick = viewModel::onPickComicClick,
        onRemoveComicClick = viewModel::onRemoveComic,
        onSubmitClick = viewModel::submit,
        onClearImages = viewModel::clearSelectedImages,
        modifier = modifier
    )
}

/**
 * create post screen
 *
 * @param uiState UI 状态
 * @param snackbarHostState snackbar host state
 * @param onBackClick back click
 * @param onTextChange text change
 * @param onAddImagesClick add images click
 * @param onRemoveImageClick remove image click
 * @param onPickComicClick pick comic click
 * @param onRemoveComicClick remove comic click
 * @param onSubmitClick submit click
 * @param modifier 可选修饰符
 * @param onClearImages clear images
 */
@OptIn(
    ExperimentalMaterial3Api::class
)
@Composable
fun CreatePostScreen(
    uiState: CreatePostState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onTextChange: (String) -> Unit,
    onAddImagesClick: () -> Unit,
    onRemoveImageClick: (String) -> Unit,
    onPickComicClick: () -> Unit,
    onRemoveComicClick: (String) -> Unit,
    onSubmitClick: () -> Unit,
    modifier: Modifier = Modifier,
    onClearImages: () -> Unit = {}
) {
    // The Scaffold's inner padding is not applied as a modifier. Its top and bottom insets are
    // each added to Space12 in contentPadding, so the content clears the top bar and snackbar area
    // plus a margin. Start and end use Space12 alone. onClearImages defaults to a no-op when no
    // handler is supplied.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            CreatePostTopAppBar(
                uiState = uiState,
                onBackClick = onBackClick,
                onSubmitClick = onSubmitClick
            )
        },

        snackbarHost = {
            CreatePostSnackbarHost(
                snackbarHostState = snackbarHostState
            )
        },

        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding: PaddingValues ->
        CreatePostContent(
            uiState = uiState,
            onTextChange = onTextChange,
            onAddImagesClick = onAddImagesClick,
            onRemoveImageClick = onRemoveImageClick,
            onClearImages = onClearImages,
            onPickComicClick = onPickComicClick,
            onRemoveComicClick = onRemoveComicClick,

            contentPadding = PaddingValues(
                start = AppSpacing.Space12,
                top = innerPadding.calculateTopPadding() + AppSpacing.Space12,
                end = AppSpacing.Space12,
                bottom = innerPadding.calculateBottomPadding() + AppSpacing.Space12
            )
        )
    }
}
