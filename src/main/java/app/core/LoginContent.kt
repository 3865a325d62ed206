/*
 * Draws a stateless login and registration form from a LoginUiState, reading its account,
 * password, action and isLoggingIn. Every edit or tap goes back to the caller through the lambda
 * parameters, and nothing here changes state. The caller must write new text back into state for
 * the fields to show what was typed. state.action picks the login or registration wording for the
 * title, hint and secondary button. isLoggingIn locks both fields and the secondary button.
 */
package app.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.m7q4r8.reader.R

@Composable
fun LoginContent(
    state: LoginUiState,
    onAccountChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onAgreementClick: (String) -> Unit,
    onPrivacyClick: () -> Unit,
    onLoginClick: () -> Unit,
    onRegisterClick: () -> Unit,
    innerPadding: PaddingValues,
) {
    // innerPadding and the navigation bar insets are applied outside the scrolling column, so the
    // form never scrolls under those areas.
    Box(
        Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // verticalScroll comes before the horizontal padding, so the whole width scrolls. This
        // lets the form scroll when the keyboard or a short screen leaves too little height.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(36.dp))
            // Because padding follows size(80.dp), the bottom 8dp come out of the 80dp box,
            // leaving 72dp of height for the logo. Crop then trims whatever does not fit that
            // shape.
            Image(
                painter = painterResource(R.drawable.app_logo),
                contentDescription = "应用 logo",
                modifier = Modifier
                    .size(80.dp)
                    .padding(bottom = 8.dp),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.height(28.dp))
            // Only LoginAction.Login shows the login heading, and any other action shows the
            // registration heading.
            Text(
                text = if (state.action == LoginAction.Login) "账号登录" else "注册账号",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Spacer(Modifier.height(8.dp))
            // The registration hint only describes the account format in text, and no check of the
            // input happens in this function.
            Text(
                text = if (state.action == LoginAction.Login) {
                    "已有账号请登录，新用户请选择注册"
                } else {
                    "账号为 3–32 位字母、数字或下划线，注册成功后再登录"
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(28.dp))
            // The field shows state.account and only forwards edits through onAccountChange. If
            // the caller ignores them, the text stays the same. The field is disabled while
            // isLoggingIn is true.
            OutlinedTextField(
                value = state.account,
                onValueChange = onAccountChange,
                label = LoginLambdas.accountLabel,
                singleLine = true,
                enabled = !state.isLoggingIn,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.Next,
                ),
            )
            Spacer(Modifier.height(16.dp))
            // PasswordVisualTransformation masks only what is drawn, so onPasswordChange and
            // state.password still carry the plain text. No keyboardActions are set, so the Done
            // key does not call onLoginClick.
            OutlinedTextField(
                value = state.password,
                onValueChange = onPasswordChange,
                label = LoginLambdas.passwordLabel,
                singleLine = true,
                enabled = !state.isLoggingIn,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
            )
            Spacer(Modifier.height(16.dp))
            // LoginFooter receives the whole state plus both link callbacks.
            LoginFooter(
                state = state,
                onAgreementClick = onAgreementClick,
                onPrivacyClick = onPrivacyClick,
            )
            Spacer(Modifier.height(24.dp))
            // Whether the button is enabled depends only on state.canSubmit(), and its label is
            // delegated to ButtonLabelContent with the same state.
            Button(
                onClick = onLoginClick,
                enabled = state.canSubmit(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                ButtonLabelContent(state)
            }
            Spacer(Modifier.height(12.dp))
            // onRegisterClick is called in both modes, and only the label changes with action. The
            // caller decides what a tap switches to. The button is disabled while isLoggingIn is
            // true.
            OutlinedButton(
                onClick = onRegisterClick,
                enabled = !state.isLoggingIn,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
            ) {
                Text(if (state.action == LoginAction.Login) "注册新账号" else "返回登录")
            }
            // The trailing 48dp keeps the last button clear of the bottom edge when scrolled to
            // the end.
            Spacer(Modifier.height(48.dp))
        }
    }
}
