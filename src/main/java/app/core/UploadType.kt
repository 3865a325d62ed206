package app.core

/** What an uploaded image is for; value is the upload's "type" field. */
enum class UploadType(val value: String) {
    Avatar("pic"),
    Background("toppic"),
}
