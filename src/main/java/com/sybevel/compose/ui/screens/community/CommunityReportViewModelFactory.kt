/*
 * Passes its fixed target arguments, repository and session store straight through to
 * CommunityReportViewModel.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ForumApi
import app.core.SessionStore

internal class CommunityReportViewModelFactory(
    private val targetType: Int,
    private val targetId: String,
    private val targetOverride: String,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts only a class that CommunityReportViewModel can be assigned to, so the unchecked
        // cast below cannot fail.
        if (!modelClass.isAssignableFrom(CommunityReportViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return CommunityReportViewModel(
            targetTypeValue = targetType,
            targetId = targetId,
            targetOverride = targetOverride,
            repository = repository,
            userTokenStore = userTokenStore,
        ) as T
    }
}
