/*
 * Shares community admin access with composables through a composition local. CommunityAccessHost
 * creates a keyed view model, collects the current identity, refreshes access on every resume, and
 * publishes an environment that bundles these with the content and mute callbacks.
 * communityAccountCapability reads that environment and returns the loaded capability only when it
 * belongs to the current identity. The mute and inline manage actions use that capability to
 * decide whether to render. Outside a host they render nothing.
 */
package app.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.sybevel.compose.ui.screens.community.CommunityAccessViewModel

val LocalCommunityAccess = staticCompositionLocalOf<CommunityAccessEnvironment?> { null }

@Composable
fun CommunityAccessHost(
    sessions: MuteCoordinator,
    identities: PreferenceFlow,
    onContent: (String) -> Unit,
    onMute: (String) -> Unit,
    content: @Composable () -> Unit
) {
    // The fixed key makes all hosts under the same ViewModelStoreOwner share one view model, and
    // the initializer runs only when none exists yet.
    val vm: CommunityAccessViewModel = viewModel(
        key = "community-visible-access",
        initializer = { CommunityAccessViewModel(sessions, identities) }
    )
    // This stays null until identities emits, so until then the comparison in
    // communityAccountCapability yields no capability.
    val id by identities.collectAsState(initial = null)
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(vm, lifecycle) {
        // repeatOnLifecycle calls onForeground each time the lifecycle reaches RESUMED and cancels
        // the block when it drops below that state.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { vm.onForeground() }
    }
    CompositionLocalProvider(LocalCommunityAccess provides CommunityAccessEnvironment(vm, id, onContent, onMute), content)
}

@Composable
fun CommunityMuteAuthorAction(authorId: Int, enabled: Boolean = true) {
    val environment = LocalCommunityAccess.current ?: return
    val access = communityAccountCapability()
    // A non-positive id, a missing or disabled capability, or a label equal to the id as text
    // hides the button; for example, label "42" with authorId 42 hides it.
    if (authorId <= 0 || access == null || !access.isEnabled || access.label == authorId.toString()) return
    TextButton(onClick = { environment.onMute(authorId.toString()) }, enabled = enabled) {
        Text("屏蔽用户")
    }
}

@Composable
fun communityAccountCapability(): AdminAccess? {
    val env = LocalCommunityAccess.current ?: return null
    val vm = env.viewModel
    // Keyed on vm, this calls onForeground when it enters composition and again whenever vm
    // changes; dispose does nothing.
    DisposableEffect(vm) { vm.onForeground(); onDispose {} }
    val loaded by vm.accessState.collectAsState()
    // Only a capability loaded for the identity currently in use counts
    val access = loaded.second as? AdminAccess
    // For example, if loaded is ("7", access) but currentId is "8", the result is null, so a
    // capability loaded for another identity is never returned.
    return if (access != null && loaded.first != null && loaded.first == env.currentId) access else null
}

@Composable
fun CommunityInlineManageAction(adminContext: AdminContext?, onSelected: () -> Unit) {
    val environment = LocalCommunityAccess.current ?: return
    val access = communityAccountCapability()
    // A null capability or a null permission list makes the comparison with true fail, so allowed
    // is false.
    val allowed = access?.permissions?.any { it in setOf(AdminPermission.ReadContent, AdminPermission.HidePost, AdminPermission.RestorePost, AdminPermission.DeletePost, AdminPermission.ApproveContent, AdminPermission.RejectContent) } == true
    if (adminContext == null || !allowed) return
    CommunityActionDialogs.ActionDialog(
        icon = Icons.Outlined.AdminPanelSettings,
        title = if (adminContext.type.kind == "post") "管理帖子" else "管理评论",
        text = "可隐藏、删除或审核；操作前会核对状态并再次确认",
        canDelete = true,
        onSelected = { onSelected(); environment.onContent(adminContext.type.id) }
    )
}
