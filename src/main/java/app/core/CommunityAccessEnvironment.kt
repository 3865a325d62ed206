/*
 * Groups the community access view model, a nullable current id and two string-taking callbacks.
 */
package app.core

import com.sybevel.compose.ui.screens.community.CommunityAccessViewModel

data class CommunityAccessEnvironment(
    val viewModel: CommunityAccessViewModel,
    val currentId: Any?,
    val onContent: (String) -> Unit,
    val onMute: (String) -> Unit
)
