/*
 * Keeps download records in DownloadDb, keyed by the hash of each file URL, and runs ranged HTTP
 * downloads that resume from the bytes already on disk. downloadOrResume moves the work to the IO
 * dispatcher. canDownloadNow then records the state and decides whether to start. The blocking
 * call is kept in callMap so the cancel and clear methods can abort it before they set records to
 * STOP or delete them. One shared repository and database come from getInstance.
 */
package app.repo

import androidx.paging.DataSource
import app.download.DownloadEntity
import app.media.AppLogger
import app.network.DownloadApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import okio.blackholeSink
import org.elmeno.elmeno.db.DownloadDb
import org.elmeno.elmeno.ui.mymh.download.DownloadState
import retrofit2.Call
import util.file.FileManager
import java.util.Collections
import java.util.LinkedHashMap

class DownloadRepository(private val db : DownloadDb) {
    // 正在下载任务队列
    private val callMap: MutableMap<Int, Call<ResponseBody>> = Collections.synchronizedMap(LinkedHashMap())

    /**
     * Runs on the caller's thread. The resume offset is the current file length: a 2048-byte file
     * gives the header "bytes=2048-", and a missing or empty file gives "bytes=0-". Any exception
     * while building or running the call marks the record ERROR with its message, or with
     * ERROR_UNKNOWN when the message is null.
     */
    private fun downloadFileByUrl(url: String, filePath: String, canStart: Boolean, name : String, articleDate : String) {
        AppLogger.log("---------- downloadFileByUrl: getting response -------------")
        // On false, canDownloadNow has already written the record as WAIT or left an active or
        // finished record alone, so nothing more is done here.
        if(!canDownloadNow(url, filePath, canStart, name, articleDate)) {
            return
        }

        try {
            var start = "0"
            // get start pos
            if (FileManager.isFile(filePath)) {
                if (FileManager.getFileSize(filePath) > 0) {
                    start = FileManager.getFileSize(filePath).toString() // 断点续传
                }
            }

            AppLogger.log("download() : url = $url, filePath = $filePath, start = $start")
            // download
            val call = DownloadApi.create(db, url, filePath)
                .downloadRange(String.format("%s%s-", "bytes=", start), url)
            // memory item (callMap[hashcode]=item)
            callMap.put(url.hashCode(), call)
            logCallMap()
            // The call is stored in callMap before this blocking execute, so the cancel methods
            // can abort it while it runs. Reading the body to its end writes the file
            // (ProgressResponseBody); use closes the response.
            call.execute().body()?.use { it.source().readAll(blackholeSink()) }
        } catch (e: Exception) {
            val errMsg = e.message ?: "ERROR_UNKNOWN"
            AppLogger.log("出错了 download()-> $errMsg")

            db.downloadDao().updateState(url.hashCode(), DownloadState.ERROR.ordinal, errMsg)
        }
    }

    @Synchronized private fun canDownloadNow(url: String, filePath: String, canStart: Boolean, name: String, articleDate: String) : Boolean {
        val urlHash = url.hashCode()
        var newCanDownloadNow = canStart
        val curWorking = db.downloadDao()
            .countByStates(listOf(DownloadState.PREPARE.ordinal, DownloadState.DOWNLOAD.ordinal))
        AppLogger.log("PROCESS -DOWN: 正在下载数 = $curWorking")
        if(curWorking >= max_download_task) {
            newCanDownloadNow = false
        }

        val downloadState =
            if(newCanDownloadNow) DownloadState.PREPARE.ordinal  // 下载准备态
            else DownloadState.WAIT.ordinal                      // 等待状态：有任务正在下载

        // findId gives back the stored id for this hash; any other result means no record exists,
        // so a new one is inserted with the chosen state.
        if(db.downloadDao().findId(urlHash) != urlHash) {
            db.downloadDao().insert(
                DownloadEntity(
                    fileUrl = url,
                    filePath = filePath,
                    downloadState = downloadState,
                    articleName = name,
                    articleDate = articleDate
                )
            )
        } else {
            /* Retry record and subsequent modifications */
            val downloadStateInDb =
                db.downloadDao().getDownloadState(urlHash)
            // A record that is PREPARE, DOWNLOAD or FINISH is left as it is and no download
            // starts. Records in other states, such as STOP, WAIT or ERROR, are reused with the
            // new state.
            if( // 以下状态，不建议二次重复添加
                downloadStateInDb == DownloadState.PREPARE.ordinal ||
                downloadStateInDb == DownloadState.DOWNLOAD.ordinal ||
                downloadStateInDb == DownloadState.FINISH.ordinal
            ) {
                return false
            }
            // Clears error_info so an earlier error message does not stay on a retried record.
            db.downloadDao().updateState(urlHash, downloadState, "")
        }
        val downloadStateInDb =
            db.downloadDao()
                .getDownloadState(urlHash)
        println("PROCESS -DOWN: newCanDownloadNow = $newCanDownloadNow, downloadState = $downloadState, downloadStateInDb = $downloadStateInDb")
        return newCanDownloadNow
    }

    private fun logCallMap() {
        var count = 0
        // Iterating a synchronizedMap requires holding its lock, which this block provides while
        // the entries are logged.
        synchronized(callMap) {
            for ((key, value) in callMap)
                AppLogger.log("PROCESS [${++count}]: [${key}, ${value}]")
        }
    }

    /**
     * Cancels every stored call, then moves each PREPARE or DOWNLOAD record to STOP with an empty
     * error text. WAIT, ERROR and FINISH records keep their state.
     */
    suspend fun cancelAllCall() {
        withContext(Dispatchers.IO) {
            synchronized(callMap){
                for ((_, call) in callMap) {
                    if (!call.isCanceled) {
                        call.cancel()
                    }
                }
            }
            db.downloadDao().queryAll()
                .filter { it.downloadState == DownloadState.PREPARE.ordinal ||
                    it.downloadState == DownloadState.DOWNLOAD.ordinal
                }
                .forEach {
                    db.downloadDao().updateState(it.fileUrlHash, DownloadState.STOP.ordinal, "")
                }
        }
    }

    /**
     * At most one entry can match because the map is keyed by the URL hash. The record becomes
     * STOP only if it was PREPARE or DOWNLOAD, so a WAIT, ERROR or FINISH record is unchanged.
     */
    suspend fun cancelCall(fileUrl: String) {
        withContext(Dispatchers.IO) {
            synchronized(callMap) {
                for ((urlHash, call) in callMap) {
                    if (urlHash != fileUrl.hashCode()) {
                        continue
                    }
                    if (!call.isCanceled) {
                        call.cancel()
                    }
                    break
                }
            }

            val urlHash = fileUrl.hashCode()
            val downloadState =
                db.downloadDao().getDownloadState(urlHash)
            if( // 正在下载中/准备下载
                downloadState == DownloadState.PREPARE.ordinal ||
                downloadState == DownloadState.DOWNLOAD.ordinal)
            {
                db.downloadDao().updateState(urlHash, DownloadState.STOP.ordinal, "")
            }
        }
    }

    /**
     * True when a record with this URL's hash exists, whatever its state.
     */
    suspend fun checkDownloadDuplicated(fileUrl: String) : Boolean {
        return withContext(Dispatchers.IO) {
            val urlHash = fileUrl.hashCode()
            db.downloadDao().findId(urlHash) == urlHash
        }
    }

    suspend fun clearAllInDb() {
        withContext(Dispatchers.IO) {
            synchronized(callMap) {
                for ((_, call) in callMap) {
                    if (!call.isCanceled) call.cancel()
                }
                db.downloadDao().deleteAll()
            }
        }
    }

    suspend fun clearItInDb(fileUrl: String) {
        withContext(Dispatchers.IO) {
            synchronized(callMap) {
                for ((urlHash, call) in callMap) {
                    if (urlHash != fileUrl.hashCode()) {
                        continue
                    }
                    if (!call.isCanceled) {
                        call.cancel()
                    }
                    break
                }
                // The id is passed as the hash in text form; for example, a URL whose hashCode()
                // is -12345 is deleted by the id "-12345".
                db.downloadDao().deleteById(fileUrl.hashCode().toString())
            }
        }
    }

    /**
     * When canStart is false no transfer begins; the record is only created or set to WAIT, unless
     * it is already active or finished.
     */
    suspend fun downloadOrResume(
        fileUrl: String,
        trgFilePath: String,
        canStart: Boolean,
        name: String,
        articleDate: String
    ) {
        withContext(Dispatchers.IO) {
            downloadFileByUrl(
                fileUrl,
                trgFilePath,
                canStart,
                name,
                articleDate
            )
        }
    }

    suspend fun getStatisticOfDownloadState(downloadState: Int) : Int {
        return withContext(Dispatchers.IO) {
            db.downloadDao().countByState(downloadState)
        }
    }

    fun getDownloadFactory(): DataSource.Factory<Int, DownloadEntity> =
        db.downloadDao().queryAllPaged()

    suspend fun loadAllDownloadBySync(): List<DownloadEntity> {
        return withContext(Dispatchers.IO) {
            db.downloadDao().queryAll()
        }
    }

    /**
     * Only the record is reset, to WAIT, through resetProgress. The partial file on disk is not
     * touched here, so a later start still resumes from its length.
     */
    suspend fun resetDownloadState(fileUrl: String) {
        withContext(Dispatchers.IO) {
            db.downloadDao().resetProgress(fileUrl.hashCode(), DownloadState.WAIT.ordinal)
        }
    }

    companion object {
        // 同时下载的最大任务数
        private const val max_download_task = 3

        @Volatile
        private var instance: DownloadRepository? = null

        fun getInstance(): DownloadRepository {
            return instance ?: synchronized(this) {
                instance ?: DownloadRepository(DownloadDb.create(useInMemory = false)).also { instance = it }
            }
        }
    }
}
