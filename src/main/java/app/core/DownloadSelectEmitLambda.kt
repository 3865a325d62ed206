/*
 * Emits download-select events on the view model's events flow: a bulk download request or a
 * message, each carrying the optional comic id.
 */
package app.core

import com.sybevel.compose.ui.screens.download.DownloadSelectViewModel

suspend fun emitComicIdRequest(model: DownloadSelectViewModel, comicId: Long?) {
    model.events.emit(DownloadSelectEvent.RequestBulkDownload(comicId))
}

suspend fun emitComicIdAccepted(model: DownloadSelectViewModel, comicId: Long?) {
    model.events.emit(DownloadSelectEvent.ShowMessage(comicId))
}
