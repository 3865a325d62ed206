package app.core

/** A resource that names itself by [id] ([ItemIdProperty] reads it reflectively). */
interface AppsFlyerContextResource {
    val id: String
}
