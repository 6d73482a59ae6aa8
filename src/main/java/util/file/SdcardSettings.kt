/*
 * Holds the storage root path used by FileManager's file backend, loaded from preferences on first
 * access, and creates the app's default directories through FileManager.
 */
package util.file

import androidx.preference.PreferenceManager
import app.media.AppLogger
import app.ui.util.PreferenceSaver
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R

object SdcardSettings {

    /**
     * 存储卡根路径
     */
    var sdcardPath: String = ""

    /**
     * 创建目录列表
     */
    private val defaultDirs : Array<String>

    init {
        val p = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
        sdcardPath =
            p.getString(
                MyApp.appContext.getString(R.string.pref_key_etp_sdcard_path),
                ""
            ) as String

        // Each entry ends in a separator so that FileManager.createFile makes it as a directory.
        defaultDirs = arrayOf(
            "Sampleapp/Download/"
        )
    }

    fun initDirectories(): Boolean {
        return checkDefaultDirs()
    }

    private fun checkDefaultDirs(): Boolean {
        // Stops at the first directory that can't be created and logs it.
        for (dir in defaultDirs) {
            if (!FileManager.createFile(dir)) {
                AppLogger.logError("FileManager: 创建“" + dir + "”失败！")
                return false
            }
        }
        return true
    }

    /**
     * Persists the current sdcardPath; assigning the field alone does not save it.
     */
    fun saveSdcardPath() {
        PreferenceSaver.save(R.string.pref_key_etp_sdcard_path, sdcardPath)
    }
}
