/*
 * Reads the stored captcha token, returning an empty string when none is saved.
 */
package app.core

internal suspend fun SettingsRepository.getCaptchaToken(): String {
    val preferences = read(listOf(ActionKit.captchaTokenKey))
    return preferences[ActionKit.captchaTokenKey].orEmpty()
}
