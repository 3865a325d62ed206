/*
 * Compose building blocks for actions on a community item: a clickable action row, a bottom sheet
 * listing more actions, and an alert dialog that confirms a delete. Both dialogs route their
 * dismiss request through ToggleAction together with isDialogBusy. The delete dialog also builds
 * its confirm and dismiss buttons from DialogContentLambda, passing the same busy flag. The caller
 * owns all of the state and the callbacks, so these functions only render and forward clicks.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun CommunityActionRow(
    icon: ImageVector,
    title: String,
    description: String,
    enabled: Boolean,
    onClick: () -> Unit,
    isError: Boolean = false,
) {
    // Surface passes this color down as the content color, so the row's icon and text switch to
    // the error color when isError is true.
    val contentColor = if (isError) {
        MaterialTheme.colorScheme.error
    } else {
        MaterialTheme.colorScheme.onSurface
    }

    // When enabled is false the row stays visible and keeps its colors, but clicks are ignored.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick),
        color = MaterialTheme.colorScheme.surface,
        contentColor = contentColor,
    ) {
        // ActionRowContent is built from the row's values and invoked at once, so it emits its
        // content inside this Surface.
        ActionRowContent(
            icon = icon,
            label = title,
            subtitle = description,
            isError = isError,
        )()
    }

    // The divider is emitted after the Surface as a sibling, so each row is followed by its own
    // separator in the caller's layout.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityMoreActionDialog(
    objectName: String,
    canDelete: Boolean,
    isDialogBusy: Boolean,
    onReportClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onDismiss: () -> Unit,
    target: CommunityActionTarget?,
    dismissLabel: String = "",
) {
    // Setting dragHandle to null removes the default handle, and zero tonal elevation keeps the
    // sheet on the plain surface color.
    ModalBottomSheet(
        onDismissRequest = ToggleAction(isDialogBusy, onDismiss),
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        dragHandle = null,
    ) {
        // The object name becomes the sheet title and dismissLabel becomes its subtitle, so with
        // the default the subtitle is an empty string.
        CommunityMoreActionSheet(
            title = objectName,
            subtitle = dismissLabel,
            target = target,
            canDelete = canDelete,
            isDialogBusy = isDialogBusy,
            onDeleteClick = onDeleteClick,
            onReportClick = onReportClick,
            onDismiss = onDismiss,
        )
    }
}

@Composable
fun CommunityDeleteConfirmDialog(
    objectName: String,
    isDialogBusy: Boolean,
    onConfirmClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Confirm and dismiss buttons both come from DialogContentLambda with the busy flag, and the
    // dismiss button adds the argument 1.
    AlertDialog(
        onDismissRequest = ToggleAction(isDialogBusy, onDismiss),
        icon = ActionContent.iconSlot,
        title = ContactFieldLabelContent(objectName, 3),
        text = ActionContent.textSlot,
        confirmButton = DialogContentLambda(onConfirmClick, isDialogBusy),
        dismissButton = DialogContentLambda(onDismiss, isDialogBusy, 1),
    )
}
