/*
 * Immutable snapshot of the login form fields, the captcha state and the progress flags.
 */
package app.core

data class LoginUiState(
    val account: String,
    val password: String,
    val action: LoginAction,
    val captcha: Captcha?,
    val captchaAnswer: String,
    val isLoadingCaptcha: Boolean,
    val captchaError: String?,
    val isLoggingIn: Boolean
) {
    /**
     * True only when no login or captcha load is running, a captcha is present and the password is
     * not blank. Account and answer are checked against the patterns; for example, a three-digit
     * answer does not fit [0-9]{4}.
     */
    fun canSubmit(): Boolean =
        !isLoggingIn && !isLoadingCaptcha && captcha != null && ComposeNodeHelper.matchesRegex(
            "[A-Za-z0-9_]{3,32}",
            account
        ) && password.isNotBlank() && ComposeNodeHelper.matchesRegex("[0-9]{4}", captchaAnswer)
}
