/*
 * Builds the login screen in Compose. LoginRoute gets a LoginViewModel, collects its UI state and
 * its one-off events, and passes the state and the view-model callbacks to LoginContent. Captcha
 * edits take another path: the route places them in the LocalLoginCaptchaActions composition
 * local, and LoginFooter reads them from there. Events either show a snackbar or, after a login
 * succeeds, go back a screen, falling back to the mine route. When the screen opens, a stored
 * reason for a server-ended session is shown once and then cleared.
 */
package app.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.sybevel.compose.ui.screens.auth.LoginViewModel

/** What the login screen is told: a message to show, or a finished login. */
sealed interface LoginEvent
/**
 * Carries text for the route to show in its snackbar.
 */
data class LoginMessage(val message: String) : LoginEvent
/**
 * Makes the route pop the back stack, or open the mine route when there is nothing to pop.
 */
data object LoginSucceeded : LoginEvent

/** The login screen's fixed texts. */
object LoginLambdas {
    val accountLabel: @Composable () -> Unit = { Text("账号") }
    val passwordLabel: @Composable () -> Unit = { Text("密码") }
    val title: @Composable () -> Unit = { Text("登录") }
    /**
     * The back arrow is given a content description so screen readers can name it; the title and
     * label lambdas only draw text.
     */
    val navigationIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
}

/** The captcha's edits, handed from the login screen to the form's footer. */
class LoginCaptchaActions(val onAnswerChange: (String) -> Unit, val onRefresh: () -> Unit)

/**
 * This default has handlers that do nothing, so a LoginFooter composed outside any provider draws
 * the captcha but ignores typing and refresh taps.
 */
val LocalLoginCaptchaActions = staticCompositionLocalOf { LoginCaptchaActions({}, {}) }

/** The main button's label: a spinner while the request runs. */
@Composable
fun ButtonLabelContent(state: LoginUiState) {
    // While a request runs, the spinner replaces the label, so the button keeps showing activity
    // until isLoggingIn turns false.
    if (state.isLoggingIn) {
        CircularProgressIndicator(Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
    } else {
        // Any action other than LoginAction.Login is labelled as registration, so the one button
        // serves both modes.
        Text(if (state.action == LoginAction.Login) "登录" else "注册")
    }
}

/** The captcha row under the password field, and the agreement links. */
@Composable
fun LoginFooter(state: LoginUiState, onAgreementClick: (String) -> Unit, onPrivacyClick: () -> Unit) {
    val actions = LocalLoginCaptchaActions.current
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The captcha field is disabled while logging in and asks for a numeric keyboard; each
            // keystroke goes to the provided onAnswerChange.
            OutlinedTextField(
                value = state.captchaAnswer,
                onValueChange = actions.onAnswerChange,
                label = { Text("验证码") },
                singleLine = true,
                enabled = !state.isLoggingIn,
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            Spacer(Modifier.width(8.dp))
            // The image wins over the spinner. A spinner shows only when there is no image and a
            // load is running, and when neither holds the slot stays empty.
            val image = state.captcha?.image
            if (image != null) Image(image, contentDescription = "验证码图片", modifier = Modifier.size(96.dp, 40.dp))
            else if (state.isLoadingCaptcha) CircularProgressIndicator(Modifier.size(24.dp))
            // Refresh is blocked during a captcha load or a login. Its label asks to reload when
            // there is no image, and to swap the image when there is one.
            TextButton(onClick = actions.onRefresh, enabled = !state.isLoadingCaptcha && !state.isLoggingIn) {
                Text(if (image == null) "重新加载" else "换一张")
            }
        }
        // The captcha error line appears only when captchaError is non-null.
        state.captchaError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("登录即表示同意", style = MaterialTheme.typography.bodySmall)
            // The agreement link passes its title to onAgreementClick. The privacy link sends
            // nothing.
            TextButton(onClick = { onAgreementClick("用户协议") }) { Text("《用户协议》") }
            TextButton(onClick = onPrivacyClick) { Text("《隐私政策》") }
        }
    }
}

/** The "login" route: back to where the user came from once logged in. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginRoute(appContainer: AppContainer, navController: NavHostController) {
    // viewModel() builds the view model through this factory only on first use for the current
    // owner, and later recompositions get the same instance.
    val viewModel: LoginViewModel = viewModel(factory = LoginViewModel.Factory(AuthRepository(appContainer.apiClient), appContainer.sessionStore))
    // The state is collected only while the lifecycle is at least STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, this runs once each time the route enters composition.
    LaunchedEffect(Unit) {
        // Shows once why the server ended the last session.
        val key = "account_session_invalidation_reason"
        val store = appContainer.sessionStore.preferenceStore
        // A blank reason is skipped. The key is cleared before the snackbar shows, because
        // showSnackbar suspends until it is dismissed, so the reason is not shown again even if
        // the user leaves first.
        store.read(setOf(key))[key]?.takeIf { it.isNotBlank() }?.let { reason ->
            store.write(mapOf(key to null), emptyMap(), emptySet())
            snackbarHostState.showSnackbar(reason)
        }
    }
    // Collects events for as long as this view model stays in composition, and restarts if the
    // instance changes.
    LaunchedEffect(viewModel) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is LoginMessage -> snackbarHostState.showSnackbar(event.message)
                // popBackStack returns false when there is nothing to pop, and only then is the
                // mine route opened.
                LoginSucceeded -> if (!navController.popBackStack()) navController.navigate(AppRoute.MINE.screen.route)
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = LoginLambdas.title,
                navigationIcon = { IconButton(onClick = { if (!navController.popBackStack()) navController.navigate(AppRoute.MINE.screen.route) }, content = LoginLambdas.navigationIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        CompositionLocalProvider(LocalLoginCaptchaActions provides remember(viewModel) { LoginCaptchaActions(viewModel::onCaptchaChange, viewModel::refreshCaptcha) }) {
            // Both help links open the same "help" route. Account, password, submit and
            // mode-toggle go straight to the view model's methods.
            LoginContent(
                state = state,
                onAccountChange = viewModel::onAccountChange,
                onPasswordChange = viewModel::onPasswordChange,
                onAgreementClick = { navController.openIfKnown("help") },
                onPrivacyClick = { navController.openIfKnown("help") },
                onLoginClick = viewModel::submit,
                onRegisterClick = viewModel::toggleAction,
                innerPadding = innerPadding,
            )
        }
    }
}
