package app.core

/** One-off requests the download chooser sends to its screen ([UiEventCollector] carries them out). */
interface DownloadSelectEvent {
    /** Asks for a bulk download of the comic ([comicId] null when unknown). */
    data class RequestBulkDownload(val comicId: Long?) : DownloadSelectEvent

    /** Tells the screen that the comic's download request was accepted. */
    data class ShowMessage(val comicId: Long?) : DownloadSelectEvent
}

/** The user leaves the chooser for the VIP centre. */
data object OutsideClick : DownloadSelectEvent

/** The session ended: the screen asks for a login. */
data object ShowDialogClick : DownloadSelectEvent

val LoginRequiredEvent: DownloadSelectEvent get() = ShowDialogClick

/** Starts the reward video flow of comic [value] with a new server ticket. */
data class PrepareRewardAd(val value: Long) : DownloadSelectEvent

/** Takes up the comic [value]'s pending server ticket again. */
data class RecoverRewardAd(val value: Long) : DownloadSelectEvent

/** The reward video is loaded: the screen shows it on its activity. */
data object ShowRewardAd : DownloadSelectEvent

data class ShowDownloadMessage(val value: String) : DownloadSelectEvent
