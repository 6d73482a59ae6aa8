/*
 * Describes one download task as a Room row in the download table, keyed by the hash of its file
 * url, and derives display text from its sizes. Equality compares the url hash and every stored
 * field except id. hashCode mixes the same values plus the name and hash derived from the url.
 */
package app.download

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.ui.util.formatFileSize
import org.elmeno.elmeno.ui.mymh.download.DownloadState

/**下载对象*/
@Entity(tableName = "download")
class DownloadEntity(
  //文件地址
  @ColumnInfo(name = "file_url") val fileUrl: String = "",
  //文件保存路径
  @ColumnInfo(name = "file_path") val filePath: String = "",
  //文件总大小
  @ColumnInfo(name = "total_size") val totalSize: Long = 0L,
  @ColumnInfo(name = "download_size") val downloadSize: Long = 0L,
  //文件下载状态
  @ColumnInfo(name = "download_state") val downloadState: Int = DownloadState.WAIT.ordinal,
  //文件下载速度
  downloadSpeed: Int = 0,
  //出错信息
  @ColumnInfo(name = "error_info") val errorInfo: String = "",
  //任务创建时间
  @ColumnInfo(name = "task_time") val taskTime: Long = System.currentTimeMillis(),
  //文章名字
  @ColumnInfo(name = "article_name") val articleName: String = "",
  //文章时间
  @ColumnInfo(name = "article_date") val articleDate: String = ""
) {

  @Ignore
  constructor() : this("", "")

  /** The url's hash, as the repository looks records up by it. */
  @PrimaryKey
  @ColumnInfo(name = "id")
  var id: Int = fileUrl.hashCode()

  /**
   * Stored as download_speed, this field gets the constructor value once at creation, and writes
   * through the setter leave it unchanged.
   */
  @ColumnInfo(name = "download_speed")
  var downloadSpeed: Int = downloadSpeed
    set(value) {
    }

  override fun equals(other: Any?): Boolean {
    if (other == null) {
      return false
    }
    if (other !is DownloadEntity) {
      return false
    }
    return this.fileUrlHash == other.fileUrlHash &&
        this.filePath == other.filePath &&
        this.totalSize == other.totalSize &&
        this.downloadSize == other.downloadSize &&
        this.downloadSpeed == other.downloadSpeed  &&
        this.taskTime == other.taskTime &&
        this.downloadState == other.downloadState &&
        this.errorInfo == other.errorInfo &&
        this.articleName == other.articleName &&
        this.articleDate == other.articleDate
  }

  override fun hashCode(): Int {
    var result = fileUrl.hashCode()
    result = 31 * result + filePath.hashCode()
    result = 31 * result + totalSize.hashCode()
    result = 31 * result + downloadSize.hashCode()
    result = 31 * result + downloadState.hashCode()
    result = 31 * result + downloadSpeed.hashCode()
    result = 31 * result + errorInfo.hashCode()
    result = 31 * result + taskTime.hashCode()
    result = 31 * result + articleName.hashCode()
    result = 31 * result + articleDate.hashCode()
    result = 31 * result + fileUrlHash.hashCode()
    result = 31 * result + fileName.hashCode()
    return result
  }

  val fileUrlHash: Int get() = fileUrl.hashCode()

  /**
   * Returns the text after the last slash in the url, so a/b.zip gives b.zip, and with no slash
   * lastIndexOf gives -1 so the whole url is returned. Assignments to the setter are ignored.
   */
  var fileName: String
    get() = fileUrl.substring(fileUrl.lastIndexOf("/") + 1)
    set(value) {}

  val sizeText: String get() = "${downloadSize.formatFileSize()}/${totalSize.formatFileSize()}"

  /**
   * A zero total is checked first so the division never runs on zero, and matching sizes return
   * exactly 100%. Otherwise the result has one decimal, so 512 of 2048 gives 25.0%.
   */
  val progressPercent: String
    get() {
      if (totalSize == 0L) {
        return "0%"
      }
      if (downloadSize == totalSize) {
        return "100%"
      }
      val percent = downloadSize.toFloat() * 100 / totalSize
      return "%.1f%%".format(percent)
    }
}
