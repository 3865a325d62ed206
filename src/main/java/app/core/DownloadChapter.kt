/*
 * Holds one chapter's download record; its flags read the status string and the pay code.
 */
package app.core

data class DownloadChapter(
  val id: String,
  val comicId: String,
  val name: String,
  val order: Int,
  val pay: Int,
  val coin: Int,
  val localStatus: String,
  val progressText: String = "",
  val message: String = "",
) {
  val isSuccess: Boolean get() = localStatus == "success"
  val isInProgress: Boolean get() = localStatus == "queued" || localStatus == "downloading"
  /**
   * Pay 1, 2 and anything from 4 up counts as stopped; 0, 3 and negatives do not.
   */
  val isStopped: Boolean get() = pay == 1 || pay == 2 || pay == 4 || pay > 4
}
