package com.sybevel.compose.ui.screens.comic

import app.core.AdPlacement

/** Names one result set of a list (placement and keyword): ads for another set no longer apply. */
data class BusinessListResultSetSnapshot(val placement: AdPlacement, val keyword: String)
