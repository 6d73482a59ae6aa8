/*
 * Shows one download record in a list row and passes the user's taps on that row to a
 * DownloadActionListener. The companion's create inflates the row. The adapter then calls bind
 * with a record, or with null. bind copies the record's fields into the labels and progress bar
 * and sets three click targets, each closing over that bind's record, language and listener. The
 * holder keeps the last bound record so the next bind can tell whether the same download changed
 * state. The companion helpers turn each tap into a listener call, identifying menu actions by
 * menu id plus fileUrlHash.
 */
package org.elmeno.elmeno.ui.mymh.download

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadEntity
import app.model.SearchEngine
import app.ui.util.formatSpeedInt
import app.ui.util.getLocalizedSpannable
import app.ui.util.setTextViewLocalizedText
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ItemDownloadBinding
import org.elmeno.elmeno.ui.mymh.download.DownloadFragment.DownloadActionListener

/**
 * Row holder for one DownloadEntity. Every bind sets all labels and click listeners again (a null
 * placeholder clears them), so a recycled row carries no listener from its earlier item.
 */
class DownloadViewHolder(val binding: ItemDownloadBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Last record bound to this holder. bind reads it before replacing it, to tell whether the
     * same download (same fileUrlHash) has changed state since the row was last drawn.
     */
    private var item: DownloadEntity? = null

    /**
     * Replaces the title of each known entry of a freshly inflated popup menu with text for the
     * given language. An entry whose id has no branch here keeps the title it was inflated with.
     */
    private fun updateMenuTitles(language: SearchEngine, popupMenu: PopupMenu) {
        val count = popupMenu.menu.size()
        for (index in 0 until count) {
            val item = popupMenu.menu.getItem(index)
            when (item.itemId) {
                R.id.menu_download_start -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_start)
                R.id.menu_download_start_all -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_start_all)
                R.id.menu_download_stop -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_stop)
                R.id.menu_download_stop_all -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_stop_all)
                R.id.menu_download_remove -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_remove)
                R.id.menu_download_remove_all -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_remove_all)
                R.id.menu_download_delete_file -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_delete_file)
                R.id.menu_download_delete_all_files -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_delete_all_files)
                R.id.menu_download_open_file -> item.title = itemView.context.getLocalizedSpannable(language, R.string.menu_download_open_file)
            }
        }
    }

    /**
     * Maps a stored ordinal back to DownloadState. Any value outside the enum's range, such as -1
     * or 99, falls back to WAIT instead of throwing, so the row then shows the waiting label.
     */
    private fun stateOf(value: Int): DownloadState {
        return DownloadState.values().firstOrNull { it.ordinal == value } ?: DownloadState.WAIT
    }

    fun bind(
        language: SearchEngine,
        position: Int,
        item: DownloadEntity?,
        downloadCallback: DownloadActionListener,
    ) {
        // The previous record must be read before the field is overwritten, or the comparison
        // below would always see the new record.
        val previous = this.item
        this.item = item
        item?.let { download ->
            // Only a row that has just reached FINISH or ERROR is reported, not every rebind.
            val changed = previous?.fileUrlHash == download.fileUrlHash && previous.downloadState != download.downloadState
            if (changed && download.downloadState == DownloadState.FINISH.ordinal) {
                downloadCallback.onStateChanged(download, DownloadState.FINISH)
            } else if (changed && download.downloadState == DownloadState.ERROR.ordinal) {
                downloadCallback.onStateChanged(download, DownloadState.ERROR)
            }
            val state = stateOf(download.downloadState)
            binding.tvFileName.text = download.fileUrl
            binding.tvPercent.text = download.progressPercent
            binding.tvRatio.text = download.sizeText
            binding.tvSpeed.text = download.downloadSpeed.formatSpeedInt()
            binding.tvDownloadState.setTextViewLocalizedText(
                language,
                when (state) {
                    DownloadState.WAIT -> R.string.download_state_wait
                    DownloadState.PREPARE -> R.string.download_state_prepare
                    DownloadState.DOWNLOAD -> R.string.download_state_download
                    DownloadState.STOP -> R.string.download_state_stop
                    DownloadState.FINISH -> R.string.download_state_finish
                    DownloadState.ERROR -> R.string.download_state_error
                }
            )
            binding.tvFileName.setOnClickListener {
                DownloadViewHolder.handleDownloadClick(downloadCallback, download, it)
            }
            // totalSize 0 means no known size, and it shows as 0 rather than dividing by zero.
            // Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives
            // 512*100/2048 = 25. Dividing first would give 0 for every unfinished file.
            binding.pbDownload.progress = if (download.totalSize == 0L) {
                0
            } else {
                (download.downloadSize * 100 / download.totalSize).toInt()
            }
            // This listener, like the other two, closes over this bind's record and language. That
            // is why each bind must set the listeners again.
            binding.ivMenu.setOnClickListener {
                DownloadViewHolder.showPopupMenu(this, language, downloadCallback, download, it)
            }
            // The state is captured at bind time, so a tap acts on the state the row shows, not on
            // any newer one.
            binding.tvDownloadState.setOnClickListener {
                DownloadViewHolder.handleStateClick(this, state, downloadCallback, download, it)
            }
        } ?: run {
            // A null item is a paged placeholder: the row shows and acts on nothing.
            binding.tvFileName.text = null
            binding.tvPercent.text = null
            binding.tvRatio.text = null
            binding.tvSpeed.text = null
            binding.tvDownloadState.text = null
            binding.pbDownload.progress = 0
            binding.tvFileName.setOnClickListener(null)
            binding.ivMenu.setOnClickListener(null)
            binding.tvDownloadState.setOnClickListener(null)
        }
    }

    companion object {
        /**
         * Any tap on the file name asks the listener to show details for the row's record.
         */
        private fun handleDownloadClick(
            downloadCallback: DownloadActionListener,
            download: DownloadEntity,
            v: View,
        ) {
            downloadCallback.onShowDetails(download)
        }

        /**
         * The receiver gets only the menu id and the file's hash, so it must find the download by
         * hash, not by position or object. Returning true marks the click as handled once the menu
         * is closed.
         */
        private fun handleMenuItemClick(
            downloadCallback: DownloadActionListener,
            item: DownloadEntity,
            popupMenu: PopupMenu,
            menuItem: MenuItem,
        ): Boolean {
            downloadCallback.onMenuAction(menuItem.itemId, item.fileUrlHash)
            popupMenu.dismiss()
            return true
        }

        /**
         * Only FINISH and ERROR reach onShowError, each with its own state, and any other state
         * does nothing. The call happens only while the state label still has a context.
         */
        private fun handleStateClick(
            holder: DownloadViewHolder,
            downloadState: DownloadState,
            downloadCallback: DownloadActionListener,
            download: DownloadEntity,
            v: View,
        ) {
            holder.binding.tvDownloadState.context?.let {
                when (downloadState) {
                    DownloadState.FINISH -> downloadCallback.onShowError(download, DownloadState.FINISH)
                    DownloadState.ERROR -> downloadCallback.onShowError(download, DownloadState.ERROR)
                    else -> Unit
                }
            }
        }

        /**
         * A new popup, anchored to the tapped view and styled with MyPopupMenu, is built on every
         * tap. Its titles are localized after inflating and before it is shown.
         */
        private fun showPopupMenu(
            holder: DownloadViewHolder,
            language: SearchEngine,
            downloadCallback: DownloadActionListener,
            download: DownloadEntity,
            v: View,
        ) {
            PopupMenu(v.context, v, 0, 0, R.style.MyPopupMenu).apply {
                menuInflater.inflate(R.menu.menu_download, menu)
                holder.updateMenuTitles(language, this)
                show()
                setOnMenuItemClickListener { handleMenuItemClick(downloadCallback, download, this, it) }
            }
        }

        /**
         * The row is inflated without attaching it to the parent, because RecyclerView attaches
         * rows itself.
         */
        fun create(parent: ViewGroup): DownloadViewHolder {
            val binding = ItemDownloadBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return DownloadViewHolder(binding)
        }
    }
}
