package app.core

/**
 * This holds the raw JSON text together with the parsed authorEnabled flag.
 */
internal data class AppInitModuleConfig(
    val authorEnabled: Boolean,
    val rawJson: String
)
