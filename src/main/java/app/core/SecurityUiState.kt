/*
 * Immutable screen state: optional security info, loading flag and optional error text.
 */
package app.core

data class SecurityUiState(
    val securityInfo: SecurityRepository?,
    val isLoading: Boolean,
    val errorMessage: String?,
)
