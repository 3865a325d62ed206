package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/** The person icon centred in an avatar's circle, for a missing or failed avatar. */
val avatarPlaceholderContent: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Icon(imageVector = Icons.Outlined.Person, contentDescription = null)
    }
}
