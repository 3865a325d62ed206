package app.core

/**
 * This holds the raw JSON text together with the parsed authorEnabled flag.
 */
internal data class AppInitModuleConfig(
    val authorEnabled: Boolean,
    val rawJson: String
) {
    companion object {
        /** The module part under the other field names that ErrorFormatter.emptyConfig gives: none of them is read. */
        operator fun invoke(excelOralWeakModeEnabled: Boolean, wordLearningTemplate: String) = AppInitModuleConfig(false, "")
    }
}
