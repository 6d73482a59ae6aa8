/*
 * Shows the download list and turns the user's menu actions into download-manager requests.
 * initViews builds the adapter with a DownloadActionListener. Its callbacks either call
 * DownloadViewModel directly (stop, remove, clear) or wrap the request in a FileInfo passed to
 * startWithFileInfo. doWork dispatches a FileInfo by its action to downloading, deleting or
 * opening. initListeners starts observing the view model's paged list, and each emission goes
 * through updateList into updateLoadingState, which switches between the spinner, a message with a
 * retry button, and the list. Items are located by their file URL's hash code, and stored download
 * states are compared as DownloadState ordinals.
 */
package org.elmeno.elmeno.ui.mymh.download

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.paging.PagedList
import app.download.DownloadEntity
import viewmodel.ViewModelFactories
import app.media.AppLogger
import app.media.MimeTypes
import app.model.FileAction
import app.model.FileInfo
import app.model.ImageUrl
import app.ui.util.getLocalizedFormattedSpannable
import app.ui.util.getLocalizedFormattedString
import app.ui.util.getLocalizedSpannable
import app.ui.util.getLocalizedString
import app.ui.util.getThemeColor
import app.ui.util.showLocalizedConfirmDialog
import app.ui.util.showLocalizedToast
import app.ui.util.setProgressColor
import app.ui.util.showLocalizedSimpleDialog
import app.ui.util.showToast
import permission.PermissionList
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentDownloadBinding
import org.elmeno.elmeno.ui.MainActivity
import org.elmeno.elmeno.ui.base.BaseFragment
import org.elmeno.elmeno.ui.images.ShowImageActivity
import org.elmeno.elmeno.ui.player.MediaPlayerActivity
import org.elmeno.elmeno.ui.player.MediaPlayerActivity.MediaType
import util.file.FileManager

class DownloadFragment : BaseFragment() {

    /**
     * Assigned only in initViews, so findItemByHash and updateList must not run before initViews
     * has built it.
     */
    private lateinit var adapter : DownloadAdapter
    private lateinit var binding : FragmentDownloadBinding

    /**
     * The view model is scoped to this fragment and built by the shared factory, so it survives
     * view recreation while the adapter and binding are rebuilt.
     */
    private val viewModel : DownloadViewModel by viewModels { ViewModelFactories.provideViewModelFactory() }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The binding must be set here, before initViews and updateLoadingState read its views.
        binding = FragmentDownloadBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun initViews() {
        // Starts in the loading layout: with loading true the spinner shows and the list is
        // hidden, whatever the message is.
        updateLoadingState(true, SpannableString.valueOf(""))

        adapter = DownloadAdapter(language, object : DownloadActionListener{

            // urlHash is resolved through findItemByHash against fileUrl.hashCode(); when no item
            // matches, the branch returns without any feedback, and unknown menu ids fall to the
            // else branch and do nothing.
            override fun onMenuAction(menuId : Int, urlHash : Int) {
                when (menuId) {
                    R.id.menu_download_delete_file -> {
                        val downloadItem = findItemByHash(urlHash)?:return
                        val activity =  activity?: return

                        // The entity keeps its state as an Int, so it is compared with the enum's
                        // ordinal; reordering DownloadState's constants would change which stored
                        // values match.
                        if ( downloadItem.downloadState ==  DownloadState.DOWNLOAD.ordinal ) {
                            activity.showToast(
                                activity.getLocalizedSpannable(
                                    language,
                                    R.string.cannot_del_file_in_downloading_state
                                ))
                            return
                        }

                        activity.showLocalizedConfirmDialog(
                            language,
                            messageId = R.string.download_ask_before_deletion,
                            povAction = {
                                startWithFileInfo(
                                    FileInfo(
                                        FileAction.ACTION_DELETE,
                                        downUrl = downloadItem.fileUrl,
                                        filePath = downloadItem.filePath
                                    )
                                )
                            }
                        )
                    }

                    // urlHash is not consulted here, because the request targets every file via
                    // actionOnAll.
                    R.id.menu_download_delete_all_files -> {
                        val activity =  activity?: return

                        activity.showLocalizedConfirmDialog(
                            language,
                            messageId = R.string.download_ask_before_deleting_all_files,
                            povAction = {
                                startWithFileInfo(
                                    FileInfo(
                                        FileAction.ACTION_DELETE,
                                        actionOnAll = true
                                    )
                                )
                            }
                        )
                    }

                    R.id.menu_download_start -> {
                        val downloadItem = findItemByHash(urlHash)?:return

                        // The re-download prompt appears only when the item is FINISH and its file
                        // still exists. A FINISH item whose file is gone falls through to the
                        // final else branch and is downloaded again without asking.
                        if (downloadItem.downloadState == DownloadState.FINISH.ordinal &&
                            FileManager.isFile(downloadItem.filePath)
                        ) {
                            val activity =  activity?: return

                            // On confirmation the old file is deleted through the view model
                            // first, and only then is the new download request built with the same
                            // URL and article data.
                            activity.showLocalizedConfirmDialog(
                                language,
                                messageId = R.string.file_has_been_downloaded,
                                positiveButtonId = R.string.button_name_download_again,
                                povAction = {
                                    //先删除，然后再下载
                                    viewModel.deleteFile(downloadItem.filePath, downloadItem.fileUrl)

                                    startWithFileInfo(
                                        FileInfo(
                                            downUrl = downloadItem.fileUrl,
                                            articleName = downloadItem.articleName,
                                            articleDate = downloadItem.articleDate
                                        )
                                    )
                                }
                            )
                        }

                        else if (downloadItem.downloadState == DownloadState.DOWNLOAD.ordinal) {
                            //收到下载的信号了，但是当前下载状态已经在下载了，所以善意的忽略它
                            AppLogger.log("点击菜单'开始下载'，但是当前状态为" +
                                    "${DownloadState.DOWNLOAD.name}，故忽略之")
                        }

                        else {
                            // Covers every state other than DOWNLOAD and existing-finished, for
                            // example ERROR or a finished item whose file was removed.
                            startWithFileInfo(FileInfo(
                                downUrl = downloadItem.fileUrl,
                                articleName = downloadItem.articleName,
                                articleDate = downloadItem.articleDate
                            ))

                        }
                    }

                    // A FileInfo with only actionOnAll set reaches applyFileAction as
                    // doDownloadAll rather than addTask.
                    R.id.menu_download_start_all -> {
                        startWithFileInfo(FileInfo(actionOnAll = true))
                    }

                    // Removing clears the task by URL through clearIt and does not call
                    // deleteFile, unlike the delete-file branch above.
                    R.id.menu_download_remove -> {
                        val downloadItem = findItemByHash(urlHash) ?: return
                        viewModel.clearIt(downloadItem.fileUrl)
                    }

                    R.id.menu_download_remove_all -> {
                        viewModel.clearAll() //清空所有下载任务
                    }

                    // Stop goes straight to the view model; no FileInfo or network check is
                    // involved.
                    R.id.menu_download_stop -> {
                        val downloadItem = findItemByHash(urlHash)?:return
                        viewModel.stopIt(downloadItem.fileUrl)
                    }

                    R.id.menu_download_stop_all -> {
                        viewModel.stopAll()
                    }

                    // The local path is passed along, because openFile picks the viewer by that
                    // path's extension.
                    R.id.menu_download_open_file -> {
                        val downloadItem = findItemByHash(urlHash)?:return
                        startWithFileInfo(FileInfo(
                            downUrl = downloadItem.fileUrl,
                            filePath = downloadItem.filePath,
                            action = FileAction.ACTION_OPEN
                        ))
                    }

                    else -> {
                        return
                    }
                }
            }

            // Nothing is shown while the fragment has no context.
            override fun onShowDetails(downloadItem: DownloadEntity) {
                context?.let {
                    // An empty articleName selects the short toast with only the URL; a non-empty
                    // one selects the dialog.
                    if (downloadItem.articleName.isNotEmpty()) {
                       //有对应的文章详细信息
                       val caption = R.string.download_source_details.getLocalizedString(it, language)
                       // The format string is picked by argument count: three values when
                       // articleDate is present, two when it is empty.
                       val details =  if (downloadItem.articleDate.isNotEmpty()) {
                           R.string.download_success_info_1.getLocalizedFormattedString(it, language,
                               arrayOf(downloadItem.articleName, downloadItem.articleDate, downloadItem.fileUrl)
                           )
                       } else {
                           R.string.download_success_info_2.getLocalizedFormattedString(it, language,
                               arrayOf(downloadItem.articleName, downloadItem.fileUrl)
                           )
                        }
                       val okResult = R.string.dialog_result_ok.getLocalizedString(it, language)
                       activity?.showLocalizedSimpleDialog(caption, SpannableString(details), SpannableString(okResult),
                           cancelable = true)
                    }
                    else {
                        //没有对应的文章详细信息
                        it.showToast(
                            it.getLocalizedFormattedSpannable(
                                language,
                                R.string.download_url,
                                arrayOf(downloadItem.fileUrl)
                            )
                        )
                    }
                }
            }

            // Only FINISH and ERROR produce a toast; every other state returns silently.
            override fun onShowError(downloadItem: DownloadEntity, downloadState : DownloadState) {
                when (downloadState) {
                    DownloadState.FINISH -> {
                        //告知下载已成功，并显示文件所在的本地目录
                        context?.getLocalizedFormattedSpannable(
                            language,
                            R.string.download_saving_path,
                            arrayOf(downloadItem.filePath)
                        )?.let {
                            // context is read a second time here, so the toast is skipped if the
                            // fragment detached after the text was built.
                            context?.showToast(
                                it
                            )
                        }
                    }
                    DownloadState.ERROR -> {
                        val context = context?:return
                        // Only the exact text "ERROR_UNKNOWN" is replaced by the localized
                        // message; any other error text is shown as stored.
                        val errContent = if (downloadItem.errorInfo == "ERROR_UNKNOWN") {
                            getString(R.string.error_unknown)
                        } else {
                            downloadItem.errorInfo
                        }

                        context.showToast(
                            context.getLocalizedFormattedSpannable(
                                language,
                                R.string.download_error_detail,
                                arrayOf(errContent)
                            )
                        )
                    }

                    else -> return
                }
            }

            // Only terminal states (FINISH or ERROR) can trigger a refresh, and only while
            // MainActivity reports a connection, so progress updates do not reload the list.
            override fun onStateChanged(downloadItem: DownloadEntity, downloadState: DownloadState) {
                if (
                    !(downloadState == DownloadState.FINISH || downloadState == DownloadState.ERROR)
                ) {
                    return
                }

                if (isNetworkAvailable()) {
                    viewModel.refresh()
                }
            }

        })

        // The adapter is attached here and detached in onDestroyView, keeping it bound only while
        // the view exists.
        binding.downloadList.adapter =  adapter

        context?.apply {
            // Skipped when there is no context, leaving the bar's default color.
            binding.loadingState.pbProgress.setProgressColor(R.color.colorAccent.getThemeColor(this, this.theme))
        }
    }

    override fun onDestroyView() {
        // Listeners and the adapter are removed from the RecyclerView before the view is
        // destroyed, so the list view no longer refers to the adapter.
        binding.downloadList.clearOnChildAttachStateChangeListeners()
        binding.downloadList.adapter = null
        super.onDestroyView()
    }

    override fun initListeners() {
        observeDownloadList()
    }

    override fun doWork(inputFileInfo: FileInfo?) {
        // A null request is ignored, as are actions other than download, delete and open.
        val fileInfo = inputFileInfo ?: return

        when(fileInfo.action){

            FileAction.ACTION_DOWNLOAD -> {
                onDownloadRequested(fileInfo)
            }


            //主要用于删除下载过的文件
            FileAction.ACTION_DELETE -> {
                // actionOnAll chooses deleteAllFiles; otherwise filePath and downUrl identify the
                // single file.
                if (fileInfo.actionOnAll) {
                    viewModel.deleteAllFiles()
                } else {
                    viewModel.deleteFile(fileInfo.filePath, fileInfo.downUrl)
                }
            }

            // filePath may be empty, which openFile handles by its empty-extension check.
            FileAction.ACTION_OPEN -> openFile(fileInfo.downUrl, fileInfo.filePath)

            else -> return
        }
    }

    private fun isNetworkAvailable() : Boolean {
        return MainActivity.isConnected()
    }

    /**
     * 根据uriHash查找 这一下载条目，如果找不到，返回值为null
     */
    private fun findItemByHash(uriHash: Int): DownloadEntity? {
        // currentList is null until a list has been submitted, so the lookup returns null then.
        // The scan is linear, and if two URLs share a hash code the first one in list order wins.
        adapter.currentList?.let {
            for (downItem in it) {
                if (downItem.fileUrl.hashCode() == uriHash) return downItem
            }
        }
        return null
    }

    /**
     * 观察下载列表(文件本地路径和链接状态等内容)
     */
    private fun observeDownloadList() {
        // refresh is requested before observing, so the first emission after it reflects the
        // reloaded data.
        viewModel.refresh()

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and resume with
        // the new view.
        viewModel.pagedList.observe(viewLifecycleOwner) {
            updateList(it)
        }
    }

    /**
     * 将下载列表提交给RecyclerView以显示
     */
    private fun updateList(list: PagedList<DownloadEntity>?) {
        // An empty or null list is never submitted, so the adapter keeps its previous items; they
        // stay hidden because a non-empty message hides the list.
        if ((list != null) && list.isNotEmpty()) {
            adapter.submitList(list)
        }

        val message = if ((list == null) || list.isEmpty()) {
            // Without a context the method returns before updateLoadingState, leaving whatever
            // state was last shown, such as the initial spinner.
            context?.getLocalizedSpannable(language, R.string.no_download_available) ?: return
        } else { //没有出现任何错误，因此置为空字符串
            SpannableString.valueOf("")
        }

        // An empty message means success, so the loading block is hidden and the list shown.
        updateLoadingState(false, message)
    }

    private fun onDownloadRequested(fileInfo: FileInfo)
    {
        // Without a network the request is dropped after a toast; it is not queued.
        if (!isNetworkAvailable()) {
            activity?.let { activity ->
                activity.showLocalizedToast(language, R.string.error_no_network_pure)
            }
            return
        }

        // The connection is queried again here, so hasNet is the state at this moment rather than
        // the earlier check.
        applyFileAction(fileInfo, isNetworkAvailable())
    }

    private fun applyFileAction(fileInfo: FileInfo, hasNet : Boolean) {
        // actionOnAll with no URL starts every task; otherwise addTask receives the single URL
        // with its article name and date for the details dialog.
        if (fileInfo.actionOnAll) {
            viewModel.doDownloadAll(hasNet)
        } else {
            viewModel.addTask(fileInfo.downUrl, hasNet,
                fileInfo.articleName, fileInfo.articleDate)
        }
    }
    /**
     * Three cases: loading shows only the spinner; not loading with an empty message hides the
     * whole block and shows the list; not loading with a message shows it with the retry button
     * and hides the list.
     */
    private fun updateLoadingState(loading: Boolean, message: Spannable) {

        // The state block shows while loading or with a message, and gives way to the list.
        binding.loadingState.layout.visibility = if (!loading && message.isEmpty()) View.GONE else View.VISIBLE

        if (loading) {
            binding.downloadList.visibility = View.GONE
            binding.loadingState.btnRetry.visibility = View.GONE
            binding.loadingState.pbProgress.visibility = View.VISIBLE
            binding.loadingState.tvErrorMsg.visibility = View.GONE

        } else if (message.isEmpty()) {
            binding.downloadList.visibility = View.VISIBLE
            // The spinner and error text are left untouched here because the enclosing layout was
            // just set to GONE.
            binding.loadingState.btnRetry.visibility = View.GONE

        } else {
            binding.downloadList.visibility = View.GONE
            binding.loadingState.btnRetry.visibility = View.VISIBLE
            binding.loadingState.pbProgress.visibility = View.GONE
            binding.loadingState.tvErrorMsg.visibility = View.VISIBLE
            binding.loadingState.tvErrorMsg.text = message
        }
    }

    /**
     * The viewer is given the download URL as the large image and an empty first field, so it does
     * not read the local copy.
     */
    private fun showImage(imageUrl: String) {
        context?.let { actualContext ->
            startActivity(
                ShowImageActivity.createIntent(
                    actualContext,
                    ImageUrl("", largeImageUrl = imageUrl)
                ))
        }
    }

    private fun playMedia(fileTitle: String, filePath: String, mediaType: MediaPlayerActivity.MediaType) {
        context?.let {
            startActivity(
                MediaPlayerActivity.createIntent(it, mediaType, filePath, fileTitle)
            )
        }
    }

    /**
     * The viewer is chosen from filePath's extension, tried in order: images, media, Lollipop-only
     * media, then the system ACTION_VIEW chooser.
     */
    private fun openFile(url: String, filePath: String) {
           //形参filePath, 可能为""(比如点击“打开文件”所生成的工作请求)
            val suffix = FileManager.getFileExtension(filePath)
            // When no extension is found, the user is told no app can open it, without trying a
            // system viewer.
            if (suffix.isEmpty()) {
                context?.showLocalizedToast(language, R.string.no_app_found)
                return
            }

            //图片
            if (PermissionList.imageSuffixes().contains(suffix)) {
                // Images are shown from the remote url, while the media branches below use the
                // local filePath.
                showImage(url)
            }
            //音频、视频
            else if (PermissionList.mediaSuffixes().contains(suffix)) {
                val title : String
                val mediaType : MediaType
                // Both branches use the same title; only the media type depends on whether the URL
                // begins with this fixed prefix.
                if (url.startsWith("http://www.station.example")) {
                    title = FileManager.getFileName(filePath)
                    mediaType  = MediaType.MEDIA_DIRECT_MH_RADIO
                } else {
                    title = FileManager.getFileName(filePath)
                    mediaType  = MediaType.MEDIA_DIRECT
                }
                playMedia(title, filePath, mediaType)
            }
            //其他文件
            else {
                // Extensions in lollipopMediaSuffixes go to the player only on API 21 and up; on
                // older devices they fall through to the system viewer below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (PermissionList.lollipopMediaSuffixes().contains(suffix)) {
                        playMedia(FileManager.getFileName(filePath), filePath, MediaType.MEDIA_DIRECT)
                        return
                    }
                }

                context?.let { actualContext ->
                    try {
                            // Any extension not matched above, for example a document, is handed
                            // to whichever installed app accepts its MIME type.
                            val intent = Intent()
                            // NEW_TASK lets the viewer start in its own task, and the read grant
                            // lets it open the URI from FileManager.getFileUri.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.action = Intent.ACTION_VIEW
                            intent.setDataAndType(
                                FileManager.getFileUri(filePath),
                                MimeTypes.getMimeTypeFromPath(filePath)
                            )
                            startActivity(intent)

                    } catch (ex: ActivityNotFoundException) {
                        // When no installed app handles the type, startActivity throws this
                        // exception, and the user gets the same message as for a missing
                        // extension.
                        actualContext.showLocalizedToast(language, R.string.no_app_found)
                    }
                }
            }
    }

    companion object

    //DownloadFragment的职责在于对下载列表进行操作，如全部下载和下载列表中的每一个单个条目
    interface DownloadActionListener{
        /**
         * menuId is one of the menu ids handled in onMenuAction, and urlHash is compared with
         * fileUrl.hashCode() to find the item.
         */
        fun onMenuAction(menuId : Int, urlHash : Int)
        /**
         * The fragment only reacts to FINISH and ERROR here, by refreshing the list when online.
         */
        fun onStateChanged(downloadItem : DownloadEntity, downloadState : DownloadState)
        fun onShowDetails(downloadItem : DownloadEntity)
        /**
         * The state chooses the text: FINISH shows the saving path and ERROR shows the error
         * detail.
         */
        fun onShowError(downloadItem : DownloadEntity, downloadState: DownloadState)

    }
}
