/*
 * Shares one identity view model with a composable subtree and lets each author row read its
 * identity presentation. The host builds the model through a keyed factory and runs its work only
 * while the lifecycle is at least STARTED. It then publishes the model through a composition
 * local. communityAuthorIdentity retains the user id while it is composed, releases it on disposal
 * and collects that user's identity flow. Outside a host it returns EMPTY.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.sybevel.compose.ui.screens.community.identity.CommunityIdentityViewModel

/**
 * The default is null, so reads outside the host get no model. A change to this static local
 * recomposes the whole provided subtree, not only its readers.
 */
val LocalCommunityIdentityViewModel =
    staticCompositionLocalOf<CommunityIdentityViewModel?> { null }

@Composable
fun CommunityIdentityHost(
    repository: IdentityTitleRepository,
    content: @Composable () -> Unit
) {
    val factory = viewModelFactory {
        initializer { CommunityIdentityViewModel(repository) }
    }
    // Because of the fixed key, hosts under the same ViewModelStoreOwner share one instance, and
    // the factory runs only when that instance is first created.
    val identityViewModel: CommunityIdentityViewModel =
        viewModel(
            key = "community-visible-identities",
            factory = factory
        )
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // 可见身份请求随生命周期启停。
    LaunchedEffect(identityViewModel, lifecycle) {
        // run() is cancelled when the lifecycle drops below STARTED and called again each time it
        // returns to STARTED.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            identityViewModel.run()
        }
    }

    CompositionLocalProvider(
        LocalCommunityIdentityViewModel provides identityViewModel,
        content = content
    )
}

@Composable
fun communityAuthorIdentity(userId: String): CommunityIdentityPresentation {
    // Outside a host this returns EMPTY early and registers nothing.
    val model = LocalCommunityIdentityViewModel.current ?: return CommunityIdentityPresentation.EMPTY
    val identities = model.uiState
    // 登记当前可见的作者身份，离开组合时撤销。
    DisposableEffect(model, userId) {
        model.retain(userId)
        onDispose { model.release(userId) }
    }
    // key scopes the remembered flow and its collector to this model and user id, so a new userId
    // starts a fresh collection.
    return key(model, userId) {
        val identityFlow = remember(model, userId) {
            identities.identityFlow(userId)
        }
        // The current map value seeds the collector, so the first frame shows a known identity
        // instead of EMPTY.
        val fallback = identities.byUserId.value[userId]
            ?: CommunityIdentityPresentation.EMPTY
        identityFlow.collectAsState(fallback).value
    }
}
