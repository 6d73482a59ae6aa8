/*
 * Runs an action on a FileInfo only once storage access is in place, and can hand a downloaded APK
 * to the system installer. Subclasses supply the view and listeners. startWithFileInfo stores the
 * file and runs a version-specific access check, which either calls doWork at once or starts a
 * permission request, settings screen or directory picker whose callback calls doWork after access
 * is confirmed. On Android 10 and later access comes from a persisted document tree, on 6 through
 * 9 from runtime storage permissions, and below 6 it is assumed.
 */
package org.elmeno.elmeno.ui.base

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.model.FileInfo
import app.model.SearchEngine
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import permission.PermissionList
import util.file.DocumentTreeAccess
import util.file.SdcardSettings
import app.media.ArticleHtmlParser
import app.ui.util.getContextLanguage
import app.ui.util.showLocalizedConfirmDialog
import app.ui.util.showLocalizedPositiveDialog
import app.media.AppLogger

abstract class BaseFragment : Fragment() {
    private val tag = "BaseActivity"
    /**
     * Set in onCreateView and read by every dialog call, so a dialog shown before onCreateView
     * throws UninitializedPropertyAccessException.
     */
    lateinit var language: SearchEngine
    /**
     * runPendingWork never clears this field, so each later grant callback runs doWork again with
     * the same file.
     */
    private var fileInfo: FileInfo? = null
    /**
     * Read by installApk and cleared only after the installer activity has been started.
     */
    private var apkFileInfo: FileInfo? = null
    fun setApkFileInfo(value: FileInfo?) { apkFileInfo = value }
    /**
     * When true, onTreeUriSelected saves a changed tree without running doWork and shows no
     * failure on cancel. Both onTreeUriSelected and saveTreeUri reset it to false.
     */
    private var pendingTreeSelection = false
    abstract fun initViews()
    abstract fun initListeners()
    abstract fun doWork(inputFileInfo: FileInfo?)
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View
    
    /**
     * The file is stored before the check, so runPendingWork finds it in whichever callback ends
     * up granting access.
     */
    fun startWithFileInfo(fileInfo: FileInfo) {
        this.fileInfo = fileInfo
        checkAndRequestPermissions()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Resolved before createContentView, so subclass view code can already use it.
        language = requireContext().getContextLanguage()
        return createContentView(inflater, container)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Runs before initViews, so directories are prepared from any access granted in an earlier
        // session.
        initStoragePaths()
        initViews()
        initListeners()
    }
    
    // Modern permission handling using ActivityResultContracts
    private val settingsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleStoragePermissionResult(result)
    }
    /**
     * The result is the chosen tree Uri, or null if the user cancels. The launch input only hints
     * at a starting location.
     */
    private val treeLauncher: ActivityResultLauncher<Uri?> = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { treeUri ->
        handleTreeResult(treeUri)
    }
    /**
     * The handler ignores the returned map and checks permissions again itself.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        handlePermissionsResult(result)
    }
    /**
     * The handler checks canInstallPackages again before it calls installApk.
     */
    private val installPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleInstallPermissionResult(result)
        }

    // Installation
    private fun installApk() {
        // A file without a download source is rejected with an error dialog. When apkFileInfo is
        // null, the same error dialog is shown.
        apkFileInfo?.let {
            if (!it.hasDownloadSource()) {
                activity?.showLocalizedPositiveDialog(language, messageId = R.string.error_installation)
                return
            }

            try {
                val intent = ArticleHtmlParser.createInstallIntent(requireContext(), it)
                startActivity(intent)
                // Cleared only after startActivity returns, so a failed start leaves the APK set
                // for another attempt.
                setApkFileInfo(null)
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.showLocalizedPositiveDialog(language, messageId = R.string.no_app_found_to_install_app)
            }
        } ?: activity?.showLocalizedPositiveDialog(language, messageId = R.string.error_installation)
    }

    // Permission helper methods
    private fun isPermissionMissing(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED

    /**
     * True as soon as one permission is denied. An empty list gives false.
     */
    private fun anyPermissionMissing(permissions: List<String>): Boolean =
        permissions.any { isPermissionMissing(it) }

    /**
     * An empty saved SD card path counts as a first request, so the user must confirm before the
     * system prompt. Declining shows the failure dialog and launches nothing.
     */
    private fun requestStoragePermission() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
        val path = prefs.getString(MyApp.appContext.getString(R.string.pref_key_etp_sdcard_path), "") as String
        
        if (path.isEmpty()) {
            activity?.showLocalizedConfirmDialog(
                language,
                messageId = R.string.ask_for_permission,
                povAction = {
                    permissionLauncher.launch(PermissionList.storagePermissions)
                },
                negAction = {
                    showPermissionFailure()
                }
            )
        } else {
            permissionLauncher.launch(PermissionList.storagePermissions)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun requestTreeAccess() {
            // With no TREE_ROOT saved, an explanatory dialog comes before the picker. Otherwise
            // the picker opens at once. Either way the result reaches onTreeUriSelected.
            val prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
        val currentTree = prefs.getString("TREE_ROOT", "") as String
        
        if (currentTree.isEmpty()) {
            activity?.showLocalizedPositiveDialog(
                language,
                messageId = R.string.request_saving_path,
                povAction = {
                    treeLauncher.launch(Uri.parse(""))
                }
            )
        } else {
            treeLauncher.launch(Uri.parse(""))
        }
    }

    /**
     * True once the user has denied the permission without choosing never to be asked again. In
     * that case checkAndRequestPermissions sends the user to settings instead of asking again.
     */
    private fun shouldShowPermissionRationale(): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(
            requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

    /**
     * Opens this app's details page in system settings. The settings screen returns no grant data,
     * so handleStoragePermissionResult checks permissions again.
     */
    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", requireActivity().packageName, null)
        )
        settingsLauncher.launch(intent)
    }
    
    // Result handlers
    private fun handleStoragePermissionResult(result: ActivityResult) {
        // Same sequence as handlePermissionsResult: a success dialog, then the storage path is
        // filled in and directories prepared, then doWork.
        if (hasStoragePermissions()) {
            AppLogger.log(tag, "获得权限了！")
            activity?.showLocalizedPositiveDialog(language, messageId = R.string.get_permission_successfully_and_start_to_download_now)
            updateStoragePath()
            runPendingWork()
        } else {
            showPermissionFailure()
        }
    }
    
    private fun handleTreeResult(treeUri: Uri?) {
        onTreeUriSelected(treeUri)
    }
    
    private fun handleInstallPermissionResult(result: ActivityResult) {
        if (canInstallPackages()) {
            activity?.showLocalizedPositiveDialog(language, messageId = R.string.get_permission_successfully_and_start_installation)
            installApk()
        } else {
            activity?.showLocalizedPositiveDialog(language, messageId = R.string.get_permission_failure_and_cancel_installation)
        }
    }
    
    /**
     * Only hasStoragePermissions decides, and it needs the whole requiredPermissions list. A
     * partial grant therefore counts as failure.
     */
    private fun handlePermissionsResult(result: Map<String, Boolean>) {
        if (hasStoragePermissions()) {
            AppLogger.log(tag, "获得权限了！")
            activity?.showLocalizedPositiveDialog(language, messageId = R.string.get_permission_successfully_and_start_to_download_now)
            updateStoragePath()
            runPendingWork()
        } else {
            showPermissionFailure()
        }
    }

    private fun showPermissionFailure() {
        activity?.showLocalizedPositiveDialog(language, messageId = R.string.get_permission_failure_and_stop_download)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun hasAllFilesAccess(): Boolean {
        return DocumentTreeAccess.loadTreeRoot()
    }

    private fun hasStoragePermissions(): Boolean {
        val permissions = PermissionList.requiredPermissions().toList()
        return !anyPermissionMissing(permissions)
    }

    /**
     * Examples: on SDK 30 with a saved tree, execution falls through to runPendingWork. On SDK 28
     * after a denial, the settings dialog appears and the method returns. On SDK 28 before any
     * request, the permission prompt starts. On SDK 22 no branch matches and doWork runs directly.
     * Each early return leaves doWork to the launcher callback.
     */
    private fun checkAndRequestPermissions() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                if (!hasAllFilesAccess()) {
                    requestTreeAccess()
                    return
                }
            }
            Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.P -> {
                if (shouldShowPermissionRationale()) {
                    activity?.showLocalizedConfirmDialog(
                        language,
                        messageId = R.string.rationale_for_permission,
                        positiveButtonId = R.string.go_to_the_settings,
                        povAction = {
                            openAppSettings()
                        },
                        negAction = {
                            showPermissionFailure()
                        }
                    )
                    return
                }
                if (!hasStoragePermissions()) {
                    requestStoragePermission()
                    return
                }
            }
        }
        runPendingWork()
    }

    /**
     * Handles the result from the Storage Access Framework directory picker.
     *
     * 处理存储访问框架目录选择器结果的回调函数
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onTreeUriSelected(treeUri: Uri?) {
        // On cancel, the failure dialog appears only for a non-pending selection, and the flag is
        // reset either way.
        if (treeUri == null) {
            // 用户取消了选择
            if (!pendingTreeSelection) showPermissionFailure()
            pendingTreeSelection = false
            return
        }

        // 获取持久化的读写权限
        requireContext().contentResolver.takePersistableUriPermission(
            treeUri,
            android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )

        // 保存或更新目录URI
        val prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
        val currentTree = prefs.getString("TREE_ROOT", "") as String
        // A pending re-selection only saves a different tree. Picking the current one changes
        // nothing, and neither case runs doWork.
        if (pendingTreeSelection) {
            pendingTreeSelection = false
            if (currentTree.isNotEmpty() && currentTree == treeUri.toString()) {
                // selected same, nothing to do
                return
            }
            saveTreeUri(treeUri)
        } else {
            // Picking the tree already stored runs doWork without saving it again.
            if (currentTree.isNotEmpty() && currentTree == treeUri.toString()) {
                // Already set (e.g., from a previous selection) — proceed immediately.
                runPendingWork()
                return
            }
            // First-time selection: save then start the pending work
            saveTreeUri(treeUri)
            runPendingWork()
        }
    }

    /**
     * Does nothing while fileInfo is null, for example when a grant arrives before
     * startWithFileInfo was called.
     */
    private fun runPendingWork() {
        AppLogger.log(tag, "doMyWork()...")
        fileInfo?.let {
            doWork(it)
        }
    }

    /**
     * 检查Android 8及以上版本是否获得了安装应用的权限
     */
    private fun canInstallPackages(): Boolean {
        // The per-app permission to install packages exists only from Android 8, so older versions
        // always report true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    // Storage path management
    private fun initStoragePaths() {
        // Example: on SDK 29 with no saved tree nothing happens here, and directories are prepared
        // later by saveTreeUri.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                // Android 10+ uses new storage system
                if (hasAllFilesAccess()) {
                    DocumentTreeAccess.restoreTreeRoot()
                    SdcardSettings.initDirectories()
                }
            }
            Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.P -> {
                // Android 6-9 uses traditional storage with runtime permissions
                if (hasStoragePermissions()) {
                    // Without the permissions, the path stays unset until a grant callback calls
                    // updateStoragePath.
                    updateStoragePath()
                }
            }
            else -> {
                // Older releases grant storage access at install time
                updateStoragePath()
            }
        }
    }

    private fun updateStoragePath(){
        val prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
        val sdcardPath = prefs.getString(MyApp.appContext.getString(R.string.pref_key_etp_sdcard_path), "") as String
        if (sdcardPath.isEmpty()){
            // The external storage root is used only when no path is saved. Saving it makes later
            // calls skip this step.
            SdcardSettings.sdcardPath = Environment.getExternalStorageDirectory()?.absolutePath.orEmpty()
            SdcardSettings.saveSdcardPath()
        }
        // Runs on every call, whether the path was just filled in or was already set.
        SdcardSettings.initDirectories()
    }

    /**
     * 保存目录URI
     *
     * @param treeUri 目录树URI
     */
    private fun saveTreeUri(treeUri: Uri) {
        // 修剪空白字符
        // The trimmed string is what goes to DocumentTreeAccess. The untrimmed treeUri.toString()
        // is what onTreeUriSelected compares against TREE_ROOT.
        val trimmedUri = treeUri.toString().trim()
        DocumentTreeAccess.setTreeRoot(trimmedUri)
        SdcardSettings.initDirectories()
        // Cleared here too, so the next picker result is handled as a normal selection.
        pendingTreeSelection = false
        AppLogger.log(tag, "Uri: $trimmedUri")
    }
}
