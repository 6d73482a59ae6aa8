/*
 * Response body wrapper that copies a download to filePath while it is read. It keeps the download
 * row, keyed by the URL's hashCode, updated with total length, bytes done, speed and state. The
 * first source() call opens the file, appending when resuming, and writes an initial DOWNLOAD row
 * before wrapping the network source. Each read then writes bytes to the file and records progress
 * about every 500 ms or at 100%. Lengths count from the start of the file, as startByte is added
 * to the network body length.
 */
package app.network

import okio.BufferedSink
import okio.BufferedSource
import okio.Buffer
import okio.ForwardingSource
import okio.Source
import okio.buffer
import okio.sink
import app.media.AppLogger
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.elmeno.elmeno.db.DownloadDb
import org.elmeno.elmeno.ui.mymh.download.DownloadState
import util.file.FileManager
import java.io.BufferedOutputStream

class ProgressResponseBody(
    private val responseBody: ResponseBody,
    val db: DownloadDb,
    private val url: String,
    private val filePath: String,
    val startByte: Long
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null
    /**
     * Set once by source(); if the file cannot be opened it stays null, reads still pass through
     * and nothing is saved.
     */
    var fileSink: BufferedSink? = null
        private set
    /**
     * This is the same key DownloadInterceptor uses, so both update one row.
     */
    val urlHash = url.hashCode()



    override fun source(): BufferedSource {
        AppLogger.log("DownloadResponseBody: source()...")
        // This guard makes opening the file and writing the initial row happen only once, however
        // often source() is called.
        if (bufferedSource == null) {
            // 必须用append，如果不用append，则每次实际上都重新下载了！因为原文件被清空了！
            var append = false
            // Example: startByte 1000 with a total of 5000 gives append = true; startByte 0 opens
            // the file fresh.
            if (startByte > 0 && startByte < contentLength()) append = true
            AppLogger.log("source() -> Getting range from $startByte to ${contentLength()} bytes, append = $append")

            val os = FileManager.openOutputStream(filePath, append = append)

            fileSink = if (os == null) {
                null
            } else {
                val bos = if (os is BufferedOutputStream) os else BufferedOutputStream(os)
                bos.sink().buffer()
            }

            if (fileSink == null) {
                AppLogger.log("DownloadResponseBody -> source() = null !!!")
            }

            // Marks the row DOWNLOAD with the total length and resume point, at speed 0, before
            // any bytes flow.
            db.downloadDao.updateProgress(
                urlHash,
                contentLength(),
                startByte,
                0,
                DownloadState.DOWNLOAD.ordinal,
                ""
            )
            bufferedSource = wrapSource(responseBody.source()).buffer()
        }

        return bufferedSource!!
    }


    fun wrapSource(source: Source): Source {
        AppLogger.log("DownloadResponseBody: real-source()...")

        return object : ForwardingSource(source) {
            // Progress counts from the resume offset, so the percent reflects the whole file
            // rather than this request alone.
            private var totalRead: Long = startByte
            private var recordedBytes: Long = 0
            private var lastTime: Long = System.currentTimeMillis()
            private var now: Long = System.currentTimeMillis()
            private var elapsed = 0L // millisecond

            private var lastSpeed = 0
            private  var speed = 0 // Byte/s

            // Example: resuming at 1000 of 5000 starts lastPercent at 20, so the next row write
            // waits until percent passes 20.
            private var lastPercent = if (contentLength() == 0L) 0 else (totalRead * 100 / contentLength()).toInt()
            private var percent = lastPercent


            private var state = DownloadState.DOWNLOAD

            override fun read(sink: Buffer, byteCount: Long): Long {
                try {
                    val readBytes = super.read(sink, byteCount)
                    // At the end of the stream the file sink is flushed, so buffered bytes are
                    // written before the caller sees -1.
                    if (readBytes == -1L) {
                        fileSink?.flush()
                        return -1
                    }

                    if (readBytes == 0L) {
                        return 0
                    }

                    fileSink?.write(sink, readBytes)
                    totalRead += if (readBytes != -1L) readBytes else 0
                    recordedBytes += if (readBytes != -1L) readBytes else 0
                    // When contentLength is not positive, percent stays 0.
                    percent = if (contentLength() > 0) (totalRead * 100 / contentLength()).toInt() else 0

                    now = System.currentTimeMillis()
                    elapsed = now - lastTime

                    // 下载进度与渲染最小间隔，因为在指定的间隔内不进行页面刷新
                    // Render to noticeable (500ms)
                    val interval = 500L
                    // A row is written only when percent has risen and more than 500 ms have
                    // passed, or at 100%, which limits database writes during the download.
                    if (percent == 100 || percent > lastPercent && elapsed > interval) {
                        lastPercent = percent
                        AppLogger.log("Progress: 记录到数据库 [$recordedBytes, $elapsed]")
                        // Speed is bytes since the last write per second: 250000 bytes over 500 ms
                        // gives 500000 B/s; with no elapsed time the previous speed is kept.
                        speed = if (recordedBytes > 0 && elapsed > 0) (recordedBytes * 1000 / elapsed).toInt() else lastSpeed
                        lastSpeed = speed

                        recordedBytes = 0
                        lastTime = now
                        // Reaching 100% switches the state to FINISH for this write and any later
                        // ones.
                        if (percent == 100) state = DownloadState.FINISH
                        db.downloadDao.updateProgress(
                            urlHash,
                            contentLength(),
                            totalRead,
                            speed,
                            state.ordinal,
                            ""
                        )
                    }

                    return readBytes
                } catch (ex: Exception) {
                    val error = ex.message ?: "ERROR_UNKNOWN"
                    // A message containing "closed" counts as a pause and sets the row to STOP;
                    // any other failure sets it to ERROR.
                    val isPause = error.contains("closed", ignoreCase = true)
                    val errorState = if (isPause) DownloadState.STOP else DownloadState.ERROR
                    AppLogger.log("PROCESS: ERROR -> $error, $isPause, ${sink.size}")
                    fileSink?.flush()
                    // Progress is written first and then the state with its message, so the row
                    // keeps the last byte count reached.
                    db.downloadDao.updateProgress(
                        urlHash,
                        contentLength(),
                        totalRead,
                        speed,
                        errorState.ordinal,
                        ""
                    )
                    db.downloadDao.updateState(
                        urlHash,
                        errorState.ordinal,
                        error
                    )
                    // Returning -1 ends the stream for the caller instead of rethrowing the
                    // exception.
                    return -1
                }
            }

            override fun close() {
                super.close()
                // Closing the body also closes the file sink, which writes out its remaining
                // buffered bytes.
                fileSink?.close()
            }
        }
    }


    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        AppLogger.log("DownloadResponseBody: contentLength() = ${responseBody.contentLength() + startByte}...")
        // Reports the full file size when resuming: 4000 remaining bytes with a startByte of 1000
        // gives 5000.
        return responseBody.contentLength() + startByte
    }

}
