/*
 * Gives subclass activities a shared start-up and a storage-access flow that runs whenever
 * onFileInfoReady hands over a file to process. On creation it checks the subclass parameters,
 * wires the views and prepares storage directories where access already exists. The flow depends
 * on the Android version. From Q it uses a user-picked document tree kept through a persistable
 * URI permission, and from M to before Q it asks for runtime storage permissions, possibly through
 * the settings page. Below M it proceeds at once. Every success path ends in startWork, which
 * passes pendingFileInfo to the subclass's doWork. The result launchers are field initializers, so
 * they are registered before the activity starts, as the Activity Result API requires.
 */
package org.elmeno.elmeno.ui.base

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import app.media.AppLogger
import app.media.ArticleHtmlParser
import app.model.FileInfo
import app.model.SearchEngine
import app.ui.util.applyNightMode
import app.ui.util.getContextLanguage
import app.ui.util.showLocalizedConfirmDialog
import app.ui.util.showLocalizedPositiveDialog
import org.elmeno.elmeno.R
import util.file.DocumentTreeAccess
import util.file.SdcardSettings
import permission.PermissionList

abstract class BaseActivity : AppCompatActivity() {

    private val tag = "BaseActivity"
    /**
     * Assigned in onCreate only after getContentView, so getContentView must not read it; every
     * dialog here needs it.
     */
    lateinit var language: SearchEngine
    /**
     * True when the tree picker was opened only to choose a save location, through
     * setWaitingForTree. In that case a picked tree is stored without starting work, and a
     * cancelled picker shows no message.
     */
    private var waitingForTree = false
    var pendingFileInfo: FileInfo? = null
    private var apkToInstall: FileInfo? = null

    /**
     * Stores the picked tree as the root, rebuilds the directories from it and clears the waiting
     * flag.
     */
    private fun handleTreeUri(uri: Uri) {
        val path = uri.toString().trim()
        DocumentTreeAccess.setTreeRoot(path)
        SdcardSettings.initDirectories()
        waitingForTree = false
        AppLogger.log(tag, "Uri: $path")
    }

    private fun isPermissionDenied(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED

    private fun anyPermissionDenied(permissions: List<String>): Boolean =
        permissions.any { isPermissionDenied(it) }

    // 判断软件权限授予情况
    protected fun hasStoragePermission(): Boolean = !anyPermissionDenied(PermissionList.storagePermissions.toList())

    abstract fun getContentView(): View
    abstract fun initViews()
    abstract fun onViewsReady()
    abstract fun onReady()
    abstract fun isParamsValid(): Boolean

    abstract fun doWork(fileInfo: FileInfo)

    private fun showPermissionFailure() {
        showLocalizedPositiveDialog(language, messageId = R.string.get_permission_failure_and_stop_download)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun requestSaveTreeUri() {
        // With no saved root the user first sees an explanation, and the picker opens only from
        // the dialog's positive action; with a saved root the picker opens right away.
        if (treeRoot.isEmpty()) {
            showLocalizedPositiveDialog(
                language
                , messageId = R.string.request_saving_path
                , povAction = { treeLauncher.launch(Uri.parse("")) }
            )
        } else {
            treeLauncher.launch(Uri.parse(""))
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun handleTreeUriResult(uri: Uri?) {
        // A null URI means the picker was cancelled; the failure message appears only when work
        // was waiting on it.
        if (uri == null) {
            if (!waitingForTree)
                showPermissionFailure()
            waitingForTree = false
            return
        }

        // take管理全部文件的权限
        val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // Keeps read and write access to the tree across restarts, before the root is compared or
        // stored.
        contentResolver.takePersistableUriPermission(uri, takeFlags)

        // 查看是否新旧路径有何改变
        val old_root: String = treeRoot
        // Example: with a saved root equal to the picked URI, the save-location mode just returns,
        // while the work mode calls startWork directly. With a different URI both modes store it
        // first, and only the work mode then starts work.
        if (waitingForTree) {
            waitingForTree = false // 如果没有改变保存路径
            if (old_root.isNotEmpty()
                && old_root == uri.toString()) return
            handleTreeUri(uri)
        } else {
            if (old_root.isNotEmpty()
                && old_root == uri.toString()) {
                startWork()
                return
            }
            handleTreeUri(uri)
            startWork()
        }
    }

    fun setWaitingForTree(waiting: Boolean) { waitingForTree = waiting }
    fun setApkToInstall(fileInfo: FileInfo?) { apkToInstall = fileInfo }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun isManageStorageGranted(): Boolean = DocumentTreeAccess.loadTreeRoot()

    @get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private val treeRoot: String get() {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The default makes the result non-null when TREE_ROOT is absent, so the !! holds.
        return prefs.getString("TREE_ROOT", "")!!
    }

    private fun shouldShowStorageRationale(): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // 前往应用设置页面，让用户手动授予权限
    private fun openAppSettings() {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.setData(Uri.fromParts("package", packageName, null))
        settingsLauncher.launch(intent)
    }

    /**
     * The user sees an explanation before the system request only when no SD card path has been
     * saved yet; otherwise the request is launched straight away. Declining the explanation shows
     * the failure message.
     */
    private fun requestStoragePermission() {
        val key: String = getString(R.string.pref_key_etp_sdcard_path, "")
        val sdcardPath: String = PreferenceManager.getDefaultSharedPreferences(this).getString(key, "")!!
        if (sdcardPath.isEmpty()) {
            showLocalizedConfirmDialog(
                language
                , messageId = R.string.ask_for_permission
                , povAction = {
                    permissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                }
                , negAction = { showPermissionFailure() }
            )
        } else {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
        }
    }

    private fun initStoragePath() {
        val key: String = getString(R.string.pref_key_etp_sdcard_path, "")
        val sdcardPath: String = PreferenceManager.getDefaultSharedPreferences(this).getString(key, "")!!
        // On first use the path defaults to the external storage root and is saved, so later calls
        // keep it; directories are initialised in both cases.
        if (sdcardPath.isEmpty()) {
            SdcardSettings.sdcardPath = Environment.getExternalStorageDirectory()?.absolutePath ?: ""
            SdcardSettings.saveSdcardPath()
        }
        SdcardSettings.initDirectories()
    }

    private fun checkAndPrepare() {
        // Runs at creation without asking for anything: directories are prepared only where access
        // already exists, and below M no runtime permission is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isManageStorageGranted()) {
                DocumentTreeAccess.restoreTreeRoot()
                SdcardSettings.initDirectories()
            }
        } else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (hasStoragePermission()) {
                initStoragePath()
            }
        } else {
            initStoragePath()
        }
    }

    private fun startWork() {
        AppLogger.log(tag, "doMyWork()...")
        pendingFileInfo?.let { info: FileInfo -> doWork(info) }
    }

    private fun applyStatusBarColor() {
        // M and later use the theme-aware Resources.getColor, Lollipop to before M goes through
        // ResourcesCompat, and earlier versions leave the status bar unchanged.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            window.statusBarColor = resources.getColor(R.color.colorPrimary, theme)
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            window.statusBarColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)
        }
    }

    /**
     * The settings page's result is ignored; permission is checked again on return, and on success
     * the path is prepared before work starts.
     */
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (hasStoragePermission()) {
            AppLogger.log(tag, "获得权限了！")
            showLocalizedPositiveDialog(language, messageId = R.string.get_permission_successfully_and_start_to_download_now)
            initStoragePath()
            startWork()
        } else {
            showPermissionFailure()
        }
    }

    private val treeLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
        handleTreeUriResult(uri)
    }

    /**
     * Before O there is no per-app install permission to query, so installing counts as allowed.
     */
    private fun canInstallPackages() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            packageManager.canRequestPackageInstalls()
        } else {
            true
        }

    private val installPermLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (canInstallPackages()) {
            showLocalizedPositiveDialog(language, messageId = R.string.get_permission_successfully_and_start_installation)
            installApk()
        } else {
            showLocalizedPositiveDialog(language, messageId = R.string.get_permission_failure_and_cancel_installation)
        }
    }

    /**
     * Checks the whole storage permission list again rather than the returned map, so a partial
     * grant counts as failure.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (hasStoragePermission()) {
            AppLogger.log(tag, "获得权限了！")
            showLocalizedPositiveDialog(language, messageId = R.string.get_permission_successfully_and_start_to_download_now)
            initStoragePath()
            startWork()
        } else {
            showPermissionFailure()
        }
    }

    private fun installApk() {
        // Returns early with an error message when the file has no download source. apkToInstall
        // is cleared only after the install intent starts, so a failed attempt leaves it set.
        val result = apkToInstall?.let { info ->
            if (info.hasDownloadSource()) {
                try {
                    val intent = ArticleHtmlParser.createInstallIntent(this, info)
                    startActivity(intent) // 成功打开专属权限
                    apkToInstall = null
                    Unit
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLocalizedPositiveDialog(language, messageId = R.string.no_app_found_to_install_app)
                }
            } else {
                showLocalizedPositiveDialog(language, messageId = R.string.error_installation)
                return
            }
        }

        if (result == null) showLocalizedPositiveDialog(language, messageId = R.string.error_installation)
    }

    private fun checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isManageStorageGranted()) startWork()
            else requestSaveTreeUri()
        } else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The rationale check comes first. It is false once permission is granted, so granted
            // users still reach startWork. After an earlier denial the user is sent to the
            // settings page instead of being asked again.
            if (shouldShowStorageRationale()) {
                showLocalizedConfirmDialog(
                    language = language
                    , messageId = R.string.rationale_for_permission
                    , positiveButtonId = R.string.go_to_the_settings
                    , povAction = { openAppSettings() }
                    , negAction = { showPermissionFailure() }
                )
            } else if (hasStoragePermission()) startWork()
            else requestStoragePermission()
        } else {
            startWork()
        }
    }

    /**
     * Entry point for subclasses. It stores the file before the permission flow, because the
     * launcher callbacks that finish the flow read it later through startWork.
     */
    fun onFileInfoReady(fileInfo: FileInfo) {
        pendingFileInfo = fileInfo
        checkStoragePermission()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyNightMode()

        super.onCreate(savedInstanceState)

        setContentView(getContentView())
        language = getContextLanguage()
        // Invalid parameters end the activity before view set-up, storage preparation or the ready
        // callbacks run.
        if (!isParamsValid()) {
            showLocalizedPositiveDialog(language, messageId = R.string.parameters_error)
            finish()
            return
        }

        // Order seen by subclasses: initViews, then storage preparation, then onViewsReady and
        // onReady.
        applyStatusBarColor()
        initViews()
        checkAndPrepare()
        onViewsReady()
        onReady()
    }
}
