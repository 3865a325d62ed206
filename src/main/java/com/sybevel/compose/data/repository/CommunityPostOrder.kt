package com.sybevel.compose.data.repository

/** The feed's sort order is the community's [app.core.SortOrder]. */
typealias CommunityPostOrder = app.core.SortOrder
