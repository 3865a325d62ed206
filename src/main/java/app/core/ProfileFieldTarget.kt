package app.core

/** A profile field that user/edit saves; key is the field's name in the API. */
enum class ProfileFieldTarget(val key: String) {
    Nickname("nickname"),
    Intro("text"),
    Sex("sex"),
}
