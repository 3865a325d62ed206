/*
 * Suspend helpers meant to run from Compose effects: three forward a view model's event flow to a
 * collector object, one validates and sends a community admin account request, one reacts to a
 * session invalidation, and two keep list scroll and shelf key state in step. The class holds no
 * state of its own, so each function works only on its parameters. Most checks throw on failure
 * and do not return a value.
 */
package app.core

import android.app.Activity
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.navigation.NavHostController
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel
import com.sybevel.compose.ui.screens.download.DownloadSelectViewModel
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel

class AccountSessionLambda {

    /**
     * Suspends while viewModel.e is collected, handing every emission to a CollectorLambda built
     * from the four callbacks, the snackbar host and the selector 1.
     */
    suspend fun collectCommentEvents(
        viewModel: CommentDetailViewModel,
        value: () -> Unit,
        value2: () -> Unit,
        value3: (String, String) -> Unit,
        value4: (String) -> Unit,
        snackbarHostState: SnackbarHostState,
    ) {
        viewModel.e.collect(CollectorLambda(value, value2, value3, value4, snackbarHostState, 1))
    }

    /**
     * Checks run in order before any network call: a bad base URL or a changed stored account
     * throw IllegalStateException, and the require checks throw IllegalArgumentException. For
     * example, "exchange" passes only with no session, no fields and a valid account, while any
     * other action except "revoke" needs a 64-character lowercase hex session.
     */
    suspend fun submitAdminRequest(
        apiClient: ApiClient,
        action: String,
        session: String?,
        fields: Map<String, String>,
        account: AccountSnapshot?,
    ): ApiResponse {
        if (!apiClient.isBaseUrlValid) throw IllegalStateException("COMMUNITY_ADMIN_HTTPS_REQUIRED")
        // Epoch seconds, used only for the account status check below.
        val now = System.currentTimeMillis() / 1_000L
        require(action in CommunityAdminRules.allowedActions) { "COMMUNITY_ACCOUNT_REQUEST_INVALID" }
        require(fields.keys.none { it in CommunityAdminRules.restrictedFields }) { "COMMUNITY_ACCOUNT_REQUEST_INVALID" }
        // A 100-character key passes and a 101-character key fails; values may be up to 20,000
        // characters.
        require(
            fields.all { (key, value) ->
                key.length <= 100 && value.length <= 20_000
            },
        ) { "COMMUNITY_ACCOUNT_REQUEST_INVALID" }
        if (action == "revoke") require(account == null && fields.isEmpty()) { "COMMUNITY_ACCOUNT_REQUEST_INVALID" }
        else require(account?.status(now = now) == TokenStatus.VALID) { "COMMUNITY_ACCOUNT_LOGIN_REQUIRED" }
        require(
            if (action == "exchange") session == null && fields.isEmpty()
            else session != null && matchesPattern("^[a-f0-9]{64}$", session),
        ) { "COMMUNITY_ACCOUNT_SESSION_INVALID" }
        // The account entries are added after the caller's fields, so they win if a key appears in
        // both.
        val payload = fields + if (account == null) emptyMap() else mapOf(
            "account_user_token" to account.userToken,
            "account_session_token" to account.sessionToken,
            "account_session_version" to account.sessionVersion.toString(),
        )
        // The stored account must still be the one the request was prepared for.
        if (account == null || apiClient.sessionStore.readAccount() == account) {
            // With no session, as for "exchange", no private header is sent at all.
            val privateHeaders = if (session == null) emptyMap() else {
                mapOf("X-Community-Admin-Session" to session)
            }
            // "X-Community-Admin-Session" fits the name pattern, and a 64-character session is
            // within the 512-character value limit.
            privateHeaders.forEach { (name, value) ->
                require(matchesPattern("^X-Community-Admin-[A-Za-z0-9-]{1,60}\$", name)) {
                    "Unsupported community admin header"
                }
                require(value.isNotBlank() && value.length <= 512) { "Invalid community admin header value" }
            }
            // The path is the action appended to a fixed prefix, e.g.
            // "community_admin/account/revoke".
            val response = apiClient.executeRequest(
                action = "community_admin/account/" + action,
                fields = payload,
                account = AccountSnapshot.EMPTY,
                privateHeaders = privateHeaders,
                requireSigned = true,
            )
            // Only with a supplied account is a -1 code passed on as a copy; the response is
            // returned unchanged either way.
            if (response.code == -1 && account != null) {
                apiClient.handleSessionStatus(response.copyOf(), account)
            }
            return response
        }
        throw IllegalStateException("COMMUNITY_ACCOUNT_CHANGED")
    }

    /**
     * Does nothing unless an invalidation is pending and the app is Ready. State is cleared first,
     * then the whole back stack is popped to "login", and the snackbar shows only when
     * updateSession reports true.
     */
    suspend fun SessionInvalidationEffect(
        errorEvent: State<CachedValue?>,
        appState: State<AppState>,
        container: AppContainer,
        navController: NavHostController,
        snackbarHostState: SnackbarHostState,
    ) {
        val invalidation = errorEvent.value ?: return
        if (appState.value.status != ReadinessState.Ready) return
        container.clearAccountScopes?.invoke(invalidation.code)
        container.activityTracker.clear()
        container.adRuntime.resetForIdentityBoundary()
        container.pendingReason.consume()
        navController.navigate("login") { popUpTo(0) }
        if (container.sessionStore.sessionState.updateSession(
                put = mapOf("account_session_invalidation_reason" to invalidation.code),
                remove = emptyMap(),
                requireSignedFields = setOf("account_session_invalidation_reason"),
            )
        ) {
            snackbarHostState.showSnackbar(invalidation.message)
        }
    }

    /**
     * Emissions of viewModel.g go to a UiEventCollector that also gets the view model and
     * activity.
     */
    suspend fun collectDownloadSelect(
        viewModel: DownloadSelectViewModel,
        onOk: () -> Unit,
        onDismiss: () -> Unit,
        onBanner: DownloadSelectHost,
        activity: Activity,
        snackbar: SnackbarHostState,
    ) {
        viewModel.g.collect(
            UiEventCollector(onOk, onDismiss, onBanner, activity, viewModel, snackbar),
        )
    }

    /**
     * Returns at once unless a cache key, anchor id and at least one item exist. The list contents
     * are checked only for emptiness.
     */
    suspend fun observeListPosition(
        cacheKey: String,
        anchorId: String?,
        items: List<*>,
        state: LazyListState,
        restoreKey: String,
        onRestore: () -> Unit,
    ) {
        if (cacheKey.isNotBlank() && anchorId != null && items.isNotEmpty()) {
            snapshotFlow(SortOrderClick(7, state, restoreKey)).distinctChanges()
                .collect(ScrollRestoreCollector(onRestore, 1))
        }
    }

    suspend fun syncShelfKey(
        fullscreenKey: ShelfKey,
        scope: ShelfClock,
        state: MutableState<ShelfKey>,
        fullscreen: ShelfFullscreenTimer,
        destination: ShelfController,
    ) {
        // Nothing to do when the requested key is already current.
        fullscreenKey.takeIf { it != state.value } ?: return
        val isActive = FullscreenActiveCheck(fullscreen, destination)
        // While the current key stays in place, wait before switching to the requested one.
        if (scope.resolveKey(state.value, isActive(), fullscreenKey) == state.value) {
            isActive.ShelfControllerAction()
        }
        // Resolved again after the possible wait, e.g. current A, requested B: first result A
        // triggers the action, and a second result of B is written.
        val targetKey = scope.resolveKey(state.value, isActive(), fullscreenKey)
        // Skipping equal values avoids a needless state write.
        if (targetKey != state.value) state.value = targetKey
    }

    /**
     * Same pattern as collectCommentEvents, but over viewModel.b with selector 3.
     */
    suspend fun collectUserHome(
        viewModel: UserHomeViewModel,
        onFavoritePage: (String) -> Unit,
        onFavoriteChanged: (String) -> Unit,
        onLegacy: (String) -> Unit,
        onDownloadSelect: (String) -> Unit,
        snackbarHostState: SnackbarHostState,
    ) {
        viewModel.b.collect(
            CollectorLambda(
                onFavoritePage, onFavoriteChanged, onLegacy, onDownloadSelect, snackbarHostState, 3,
            ),
        )
    }

}
