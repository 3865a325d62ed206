package app.core

import com.sybevel.compose.ui.screens.community.CommunityAccessViewModel

/**
 * Callbacks and the current owner handed to community access screens.
 */
data class CommunityAccessEnvironment(
    val model: CommunityAccessViewModel,
    val currentOwner: String?,
    val openContent: (ContentReportIntent) -> Unit,
    val openMute: (String) -> Unit
)
