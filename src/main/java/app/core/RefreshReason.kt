package app.core

/** Why a screen's data is reloaded: the signed-in account changed, or only its administration state did. */
enum class RefreshReason { AccountChanged, AdministrationChanged }
