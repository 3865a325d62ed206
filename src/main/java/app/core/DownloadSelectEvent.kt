package app.core

/** One-off requests the download chooser sends to its screen. */
sealed interface DownloadSelectEvent {
    /** Asks for a bulk download of the comic ([comicId] null when unknown). */
    data class RequestBulkDownload(val comicId: Long?) : DownloadSelectEvent

    /** Tells the screen that the comic's download request was accepted. */
    data class ShowMessage(val comicId: Long?) : DownloadSelectEvent
}
