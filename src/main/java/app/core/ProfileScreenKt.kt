/*
 * Builds a Compose profile screen and its parts. `route` gets a ProfileViewModel from the
 * repository and session store, collects its `uiState`, and sets up image-picker launchers, a copy
 * callback and a one-off effect. It then passes state down, and view-model method references up,
 * to the stateless `screen`. `screen` lays out a Scaffold with top bar, snackbar host and
 * `profileBody`, and shows at most one dialog based on `uiState.field`. The other composables
 * render rows, cards, images and loading or error states from the values and lambdas they are
 * given, keeping no state of their own.
 */
@file:JvmName("ProfileScreenKt")

package app.core

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.profile.ProfileViewModel
import com.sybevel.compose.ui.screens.profile.ProfileViewModelFactory

/**
 * One tappable row with a circular icon badge, a label, a right-aligned value and a chevron. When
 * `highlighted` is false, the click is disabled and the label is dimmed to onSurfaceVariant, but
 * the chevron is still drawn.
 */
@Composable fun infoRow(
    label: String,
    value: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = true,
    maxLines: Int = 1,
) { Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = highlighted, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { Surface(
            modifier = Modifier.size(38.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.secondaryContainer,
        ) { Box(
                contentAlignment = Alignment.Center,
            ) { Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.padding(9.dp).size(20.dp),
                    tint = MaterialTheme.colorScheme.onSecondaryContainer,
                )
             }
         }
        // The three spacers give fixed gaps: 14dp after the badge, 10dp after the label and 8dp
        // before the chevron.
        Spacer(modifier = Modifier.width(14.dp))
        // A fixed 72dp label width makes values in stacked rows start at the same x, so a longer
        // label is cut with an ellipsis on one line.
        Text( modifier = Modifier.width(72.dp),
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            color = if (highlighted) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.width(10.dp))
        // `weight(1f)` gives the value all width left after the fixed parts, so a long value wraps
        // or ellipsizes within that space. `maxLines` sets how many lines it may use.
        Text( modifier = Modifier.weight(1f),
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.End,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Icon( imageVector = Icons.Outlined.ChevronRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * A heading above an elevated card whose rows come from `infoSectionCardContent`. The arguments
 * are passed by position in a different order from this function's parameters, so that call must
 * change with that function's signature.
 */
@Composable fun infoSection(
    profile: UserProfile2,
    isEditable: Boolean,
    onCopyShortId: (String) -> Unit,
    onSexClick: () -> Unit,
    onEditClick: (ProfileFieldKind) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A fixed section heading, with only start and bottom padding so it lines up with the card
        // edge.
        Text(
            modifier = Modifier.padding(
                start = 4.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 8.dp,
            ),
            text = "基础资料",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.SemiBold,
        )
        ElevatedCard( modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.elevatedCardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        ) { infoSectionCardContent(onSexClick, onCopyShortId, onEditClick, profile, isEditable)
        }
    }
}

/**
 * A spinner centred in whatever area the caller's modifier gives.
 */
@Composable fun loading(modifier: Modifier) { Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) { CircularProgressIndicator() }
}

/**
 * A card filled with primaryContainer so it stands out from the surface-coloured cards; its
 * content comes from `progressCardContent`.
 */
@Composable fun progressCard(profile: UserProfile2, modifier: Modifier = Modifier) {
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
        ),
    ) { progressCardContent(profile) }
}

/**
 * Shows an image from a URL, or an icon placeholder when there is no URL. The placeholder, loading
 * and error states all reuse `fallbackIcon` and `contentDescription`.
 */
@Composable fun remoteImage(
    imageUrl: String,
    fallbackIcon: ImageVector,
    contentDescription: String,
    contentScale: ContentScale,
    modifier: Modifier,
) {
    // `isBlank` is true for empty and whitespace-only strings, so a URL of " " shows the static
    // placeholder and no request is made.
    if (imageUrl.isBlank()) { imagePlaceholder(
            icon = fallbackIcon,
            contentDescription = contentDescription,
            modifier = modifier,
        )
        // The early return keeps `RemoteImage` from also being composed under the placeholder.
        return
     }

    // The surfaceVariant background shows behind the image area while it loads or where the image
    // does not cover it.
    RemoteImage( model = imageUrl,
        contentDescription = contentDescription,
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
        contentScale = contentScale,
        loading = { loadingContent(contentDescription, fallbackIcon) },
        success = DialogLambdas.successContent, error = { errorContent(contentDescription, fallbackIcon) },
    )
}

/**
 * The entry composable that connects the view model to the UI. `viewModel()` builds with the
 * factory only when no ProfileViewModel exists yet in the current owner; otherwise it returns the
 * existing one, so `repository` and `userTokenStore` only take effect on first creation.
 */
@Composable fun route(
    repository: ForumApi, userTokenStore: SessionStore, onBackClick: () -> Unit, onNavigateLogin: () -> Unit, modifier: Modifier = Modifier,
    onTopBarExtraClick: () -> Unit,
    onTopBarClick: () -> Unit, viewModel: ProfileViewModel = viewModel(
        factory = ProfileViewModelFactory(repository, userTokenStore),
    ), ) {
    // `by` delegation reads the latest state, so each new `uiState` recomposes `route` and
    // `screen`.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Limits both pickers to images only; the same request is used for avatar and background.
    val imageRequest = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)

    // A picker returns only a uri, so there is one launcher per target. That way each result knows
    // whether it is for the avatar or the background. PickVisualMedia gives a null uri when the
    // user cancels, and that null is passed on to `onProfileImagePicked`.
    val avatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onProfileImagePicked(
            scope = scope,
            context = context,
            viewModel = viewModel,
            target = ProfileImageTarget.AVATAR,
            uri = uri,
        )
    }
    val backgroundLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onProfileImagePicked(
            scope = scope,
            context = context,
            viewModel = viewModel,
            target = ProfileImageTarget.BACKGROUND,
            uri = uri,
        )
    }

    // Keyed on `viewModel`, so it starts once per view-model instance and is cancelled when
    // `route` leaves composition. It gets the snackbar host and login navigation so view-model
    // events can show messages or navigate.
    LaunchedEffect(viewModel) { ViewModelEffect(
            viewModel = viewModel,
            onNavigateLogin = onNavigateLogin,
            snackbarHostState = snackbarHostState,
        )
    }

    // Keyed on the launcher, request and view model, so the click lambdas are rebuilt only when
    // one of those changes.
    val onAvatarClick = remember(avatarLauncher, imageRequest, viewModel) { pickImageAction(launcher = avatarLauncher, request = imageRequest, viewModel = viewModel)
    }
    val onBackgroundClick = remember(backgroundLauncher, imageRequest, viewModel) { pickImageAction(launcher = backgroundLauncher, request = imageRequest, viewModel = viewModel) }
    // Rebuilt only when the view model or clipboard manager changes; receives the short id string
    // from `infoSection`.
    val onCopyShortId = remember(viewModel, clipboardManager) { copyCallback(viewModel, clipboardManager) }

    // Method references on `viewModel` send user actions straight to it, so `screen` holds no
    // logic of its own.
    screen( uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onRetryClick = viewModel::refresh,
        onAvatarClick = onAvatarClick, onBackgroundClick = onBackgroundClick, onCopyShortId = onCopyShortId,
        onSexClick = viewModel::showSexDialog, onSexSelected = viewModel::updateSex,
        onEditTextClick = viewModel::showEditDialog, onDraftChange = viewModel::updateDraftText,
        onSaveTextEdit = viewModel::saveTextEdit, onDismissDialog = viewModel::dismissDialog,
        modifier = modifier,
        onTopBarExtraClick = onTopBarExtraClick, onTopBarClick = onTopBarClick,
    )
}

/**
 * Stateless screen: it renders `uiState` and reports every action through the given lambdas.
 */
@Composable fun screen(
    uiState: ProfileState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit,
    onAvatarClick: () -> Unit,
    onBackgroundClick: () -> Unit,
    onCopyShortId: (String) -> Unit,
    onSexClick: () -> Unit,
    onSexSelected: (Int) -> Unit,
    onEditTextClick: (ProfileFieldKind) -> Unit,
    onDraftChange: (String) -> Unit,
    onSaveTextEdit: () -> Unit,
    onDismissDialog: () -> Unit,
    modifier: Modifier,
    onTopBarExtraClick: () -> Unit,
    onTopBarClick: () -> Unit,
) {
    // The body gets `innerPadding` so its content is not hidden by the top bar.
    Scaffold( modifier = modifier.fillMaxSize(),
        topBar = { AppBarContent(
                onLauncherClick = onBackClick,
                onTopBarClick = onTopBarClick,
                onTopBarExtraClick = onTopBarExtraClick,
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState)
        }, containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding -> profileBody( innerPadding = innerPadding,
            uiState = uiState,
            onRetryClick = onRetryClick,
            onAvatarClick = onAvatarClick, onBackgroundClick = onBackgroundClick, onCopyShortId = onCopyShortId,
            onSexClick = onSexClick, onEditClick = onEditTextClick,
        )
    }

    // Dialogs are composed after the Scaffold, so they open over it. Only one can show at a time,
    // chosen by the type of `field`.
    when (val field = uiState.field) {
        // If `profile` is null, `selectedSex` falls back to 0; for example, opening the picker
        // before the profile loads passes 0.
        ProfileDefault -> sexPickerDialog( selectedSex = uiState.profile?.sex ?: 0,
                saving = uiState.saving,
                onSexSelected = onSexSelected,
                onDismiss = onDismissDialog,
            )

        is TextEditor -> textEditDialog( kind = field.kind, currentValue = uiState.currentValue,
                draft = uiState.draft, saving = uiState.saving,
                onDraftChange = onDraftChange, onSave = onSaveTextEdit,
                onDismiss = onDismissDialog,
            )
        // No field set means no dialog is shown.
        null -> Unit
    }
}

/**
 * Edit dialog for one text field. `imePadding` and `navigationBarsPadding` keep it above the
 * keyboard and the navigation bar. The confirm button also gets `currentValue` and `saving`, and
 * the dismiss button gets `saving`.
 */
@Composable fun textEditDialog(
    kind: ProfileFieldKind,
    currentValue: String,
    draft: String,
    saving: Boolean,
    onDraftChange: (String) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
) { AlertDialog( modifier = Modifier.imePadding().navigationBarsPadding(),
        onDismissRequest = onDismiss,
        title = { dialogTitle(kind) },
        text = { dialogTextField(
                saving = saving,
                kind = kind,
                currentValue = currentValue,
                onDraftChange = onDraftChange,
                draft = draft,
            )
        },
        confirmButton = { dialogConfirmButton(saving,
                currentValue = currentValue,
                onSave = onSave,
            )
        },
        dismissButton = { DialogContentLambda( saving = saving,
                onDismiss = onDismiss,
            )
        },
    )
}

/**
 * Modifier order matters here. `clip` comes before `clickable`, so the press ripple has rounded
 * corners, and `padding` comes after, so the padded area is part of the tap target. Taps are off
 * while `saving` is true.
 */
@Composable fun sexOptionRow(
    label: String,
    selected: Boolean,
    saving: Boolean,
    onClick: () -> Unit,
) { Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(
                enabled = !saving,
                onClick = onClick,
            ).padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { Text( modifier = Modifier.weight(1f),
            text = label,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Only the selected option shows a check icon, which has a content description for
        // accessibility.
        if (selected) { Icon( imageVector = Icons.Outlined.Check,
                contentDescription = "已选择",
                tint = MaterialTheme.colorScheme.primary,
            )
         }
    }
}

/**
 * Sex choice dialog. Title and confirm button come from the shared `DialogLambdas` values. A tap
 * on an option in `sexPickerContent` reports the choice through `onSexSelected`.
 */
@Composable fun sexPickerDialog(
    selectedSex: Int,
    saving: Boolean,
    onSexSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
) { AlertDialog( onDismissRequest = onDismiss,
        title = DialogLambdas.title,
        text = { sexPickerContent( selectedSex = selectedSex,
                saving = saving,
                onSexSelected = onSexSelected,
            )
        },
        confirmButton = DialogLambdas.confirmButton,
        dismissButton = { DialogContentLambda( saving = saving,
                onDismiss = onDismiss,
            )
        },
    )
}


/**
 * A tinted box showing a small spinner when `progress` is true, or else the icon. The default is
 * false, so the blank-URL path in `remoteImage` shows the icon.
 */
@Composable fun imagePlaceholder(
    icon: ImageVector, contentDescription: String, modifier: Modifier, progress: Boolean = false) {
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        if (progress) { CircularProgressIndicator( modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
            )
        } else { Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(34.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )}
    }
}

@Composable fun error(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier
) {
    // The 20dp padding is added to the caller's modifier before centering, so the card never
    // touches the edges of the area.
    Box(
        modifier = modifier.padding(20.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The card sizes to its content; the message and retry action are drawn by
        // `errorCardContent`.
        ElevatedCard( shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.elevatedCardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        ) { errorCardContent(message, onRetry)
        }
    }
}

/**
 * A card wrapping `ProfileHeroCardBody`. The values are passed by position, so their order must
 * match that function's parameters.
 */
@Composable fun heroCard(
    profile: UserProfile2,
    isOwnProfile: Boolean,
    isFollowing: Boolean,
    onFollowClick: () -> Unit,
    onAvatarClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    ) { ProfileHeroCardBody(
            profile,
            isOwnProfile,
            isFollowing,
            onFollowClick,
            onAvatarClick,
        )
    }
}

@Composable fun profileContent(
    profile: UserProfile2,
    isOwnProfile: Boolean,
    isFollowing: Boolean,
    isLoading: Boolean,
    onFollowClick: () -> Unit,
    onMessageClick: () -> Unit,
    onEditClick: (String) -> Unit,
    onCopyShortId: () -> Unit,
    onAvatarClick: (ProfileFieldKind) -> Unit,
    modifier: Modifier,
) {
    // The padding is applied inside the list, so items scroll through it. The 28dp bottom leaves
    // room after the last item.
    val contentPadding = PaddingValues(
            start = 16.dp,
            top = 12.dp,
            end = 16.dp,
            bottom = 28.dp,
        )
    // Adds 14dp between items only, not before the first or after the last.
    val verticalArrangement = Arrangement.spacedBy(14.dp)
    // `onBackgroundClick` holds the LazyColumn content built by `ProfileLazyColumnContent`, not a
    // click handler. It is remembered with every input as a key, so a change to any of them, such
    // as a new `profile` or `isLoading`, rebuilds the content instead of showing stale values.
    val onBackgroundClick = remember(profile, isOwnProfile, isFollowing, isLoading, onFollowClick, onMessageClick, onEditClick, onCopyShortId, onAvatarClick) { ProfileLazyColumnContent(
            profile = profile,
            isFollowing = isFollowing,
            isLoading = isLoading,
            onFollowClick = onFollowClick,
            onMessageClick = onMessageClick,
            isOwnProfile = isOwnProfile,
            onEditClick = onEditClick,
            onCopyShortId = onCopyShortId,
            onAvatarClick = onAvatarClick,
        )
    }
    // `fillMaxSize` lets the list fill the caller's area and scroll within it.
    LazyColumn( modifier = modifier.fillMaxSize(),
        contentPadding = contentPadding, verticalArrangement = verticalArrangement,
        content = onBackgroundClick,
    )
}
