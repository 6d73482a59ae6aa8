/*
 * Shows the bookmark list with a loading or empty-message area, and clears bookmarks on request.
 * onViewCreated shows the spinner, attaches the adapter, observes three view-model streams and
 * starts a refresh. A clear action from a row stores selectedAction and timeFilter and asks the
 * view model for a count; the count observer confirms with a dialog and runs the clear, and the
 * flag-updated observer shows a toast and refreshes. Opening an item records its position, so
 * restoreScrollPosition can scroll back to it when the list is submitted again after the detail
 * screen returns.
 */
package org.elmeno.elmeno.ui.mymh.bookmark

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import app.media.AppLogger
import app.media.DateUtils
import app.model.SearchEngine
import app.ui.util.getContextLanguage
import app.ui.util.getLocalizedSpannable
import app.ui.util.getThemeColor
import app.ui.util.setProgressColor
import app.ui.util.showLocalizedConfirmDialog
import app.ui.util.showLocalizedFormattedConfirmDialog
import app.ui.util.showToast
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentBookmarkBinding
import org.elmeno.elmeno.ui.MainActivity
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.vo.news.Article
import viewmodel.ViewModelFactories

class BookmarkFragment : Fragment() {

    companion object {
        fun newInstance() = BookmarkFragment()
    }

    private lateinit var binding: FragmentBookmarkBinding

    private lateinit var language: SearchEngine

    private val viewModel: BookmarkViewModel by viewModels { ViewModelFactories.provideFactory() }

    private lateinit var adapter: BookmarkAdapter

    /**
     * Menu id of the last clear action; while it is 0, count updates raise no dialog.
     */
    private var selectedAction = 0

    /**
     * Date string from DateUtils.getDateStringOffset, set only by the 3-day and 1-week actions and
     * kept afterwards.
     */
    private var timeFilter = ""

    /**
     * Size of the list at the last submit; 0 until the first non-empty list arrives.
     */
    private var lastListSize = 0

    /**
     * Adapter position of the last opened item; NO_POSITION (-1) and 0 both skip the restore.
     */
    private var pendingScrollPosition = RecyclerView.NO_POSITION

    /**
     * Registered as a property so it exists before the fragment starts. Whatever the result code,
     * MainActivity is asked to refresh its content.
     */
    private val detailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        (activity as? MainActivity)?.refreshMyMh()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        language = context.getContextLanguage()
        binding = FragmentBookmarkBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapter and child listeners are detached before the view goes, so the RecyclerView no
     * longer points at the adapter or its callback.
     */
    override fun onDestroyView() {
        binding.bookmarkList.apply {
            clearOnChildAttachStateChangeListeners()
            adapter = null
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        print("BF: visible = $isVisible, visible2 = ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The spinner stays up until the first paged list or empty result arrives.
        showStatus(true, SpannableString.valueOf(""))
        // The adapter must exist first, because the list observer calls adapter.submitList on a
        // lateinit field.
        setupAdapter()
        observeViewModel()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    private fun setupAdapter() {
        adapter = BookmarkAdapter(language, listener)

        binding.bookmarkList.adapter = adapter

        context?.let {
            binding.loadingState.pbProgress.setProgressColor(
                R.color.colorAccent.getThemeColor(it, it.theme)
            )
        }
    }

    private fun observeViewModel() {
        // On a null or empty list the adapter is not given it; its old rows stay but the list view
        // is hidden behind the message.
        viewModel.getPagedBookmarks().observe(viewLifecycleOwner) {
            if (it == null || it.isEmpty()) {
                showStatus(
                    false,
                    context.getLocalizedSpannable(language, R.string.no_bookmark_available)
                )
            } else {
                showStatus(false, SpannableString.valueOf(""))
                // The commit callback runs after the diff is applied, so the scroll acts on the
                // new rows.
                adapter.submitList(it) {restoreScrollPosition(it)}
            }
        }

        // Null is ignored and 0 gives a toast. Otherwise, once a clear action is stored, the count
        // is put into the confirm message; e.g. 12 gives arrayOf("12").
        viewModel.getBookmarkCount().observe(viewLifecycleOwner) {
            when {
                it == null -> {}
                it == 0 -> {
                    activity?.showToast(
                        context.getLocalizedSpannable(language, R.string.no_bookmark_found)
                    )
                }
                selectedAction == 0 -> {}
                else -> {
                    activity?.let { activity ->
                        activity.showLocalizedFormattedConfirmDialog(
                            language,
                            messageId = R.string.whether_or_not_clear_those_bookmarks,
                            formatArgs = arrayOf(it.toString()),
                            povAction = {
                            when (selectedAction) {
                                R.id.menu_clear_all_bookmarks ->
                                    viewModel.updateBookmarkFlagOfAll(false, "")
                                // Both date actions clear bookmarks older than timeFilter; with no
                                // date set, nothing is cleared.
                                R.id.menu_clear_all_bookmarks_3_day_ago, R.id.menu_clear_all_bookmarks_1_week_ago -> {
                                    if (timeFilter.isNotEmpty())
                                        viewModel.updateBookmarkFlagOfAllNDaysAgo(timeFilter, "", false)
                                }
                            }
                        })
                    }
                }
            }
        }

        // Only true triggers the toast and reload; false and null are ignored.
        viewModel.getBookmarkFlagUpdated().observe(viewLifecycleOwner) {
            if (it == true) {
                activity?.showToast(
                    context.getLocalizedSpannable(language, R.string.clear_bookmarks_successfully)
                )
                refreshBookmarks()
            }
        }

        // First load; results come through the paged-list observer above.
        viewModel.refresh()
    }

    private val listener = object : BookmarkCallback {
        override fun onMenuAction(action: Int, id: String) {
            selectedAction = action
            when (action) {
                // Clear-all asks for the full count and returns early. The date actions first set
                // timeFilter, e.g. 1 week gives offset -7 and 3 days gives -3, then fall through
                // to the dated count request below.
                R.id.menu_clear_all_bookmarks, R.id.menu_clear_all_bookmarks_3_day_ago, R.id.menu_clear_all_bookmarks_1_week_ago -> {
                    when (action) {
                        R.id.menu_clear_all_bookmarks -> {
                            viewModel.getNumOfAllBookmarks()
                            return
                        }
                        R.id.menu_clear_all_bookmarks_1_week_ago ->
                            DateUtils.getDateStringOffset(-7).also { timeFilter = it }
                        R.id.menu_clear_all_bookmarks_3_day_ago ->
                            DateUtils.getDateStringOffset(-3).also { timeFilter = it }
                    }
                    viewModel.getNumOfAllBookmarksNDaysAgo(timeFilter, false)
                }
                // Clearing one bookmark skips the count step: after confirming it updates the
                // flag, shows a toast and refreshes directly, without waiting for
                // getBookmarkFlagUpdated.
                R.id.menu_clear_the_bookmark_selected_now -> {
                    activity?.let { activity ->
                        activity.showLocalizedConfirmDialog(
                            language,
                            messageId = R.string.whether_or_not_clear_current_selected_bookmark,
                            povAction = {
                                viewModel.updateBookmarkFlag(id, false, "")
                                activity.showToast(
                                activity.getLocalizedSpannable(
                                    language, R.string.clear_bookmarks_successfully
                                )
                            )
                            refreshBookmarks()
                        })
                    }
                }
            }
        }

        // The position is stored before launching, so the refresh started by detailLauncher can
        // scroll back to it; the intent's id list holds only this id.
        override fun onItemClick(position: Int, id: String) {
            activity?.also {
                pendingScrollPosition = position
                detailLauncher.launch(
                    ArticleDetailActivity.createIntent(
                        it,
                        ArticleDetailActivity.Source.SOURCE_BOOKMARK,
                        id,
                        null,
                        false,
                        "",
                        arrayListOf(id)
                    )
                )
            }
        }
    }

    /**
     * A size change scrolls to the top; an equal size scrolls to the stored position if it is
     * inside the list. E.g. last 20, now 19: top; last 20, now 20, pending 5: row 5.
     * pendingScrollPosition is not cleared here.
     */
    private fun restoreScrollPosition(list: PagedList<Article>) {
        if (lastListSize > 0 && list.size != lastListSize) {
            // List size changed - scroll to top
            binding.bookmarkList.scrollToPosition(0)
        } else if (pendingScrollPosition > 0) {
            // Restore the position of the last opened item
            if (!list.isEmpty() && pendingScrollPosition < list.size) {
                binding.bookmarkList.scrollToPosition(pendingScrollPosition)
            }
        }

        // Recorded after the checks, so the next submit compares against this one.
        lastListSize = list.size
    }

    /**
     * Three states: loading shows only the spinner, an empty message shows the list, and a
     * non-empty message shows only that text. The retry button is hidden in every state.
     */
    private fun showStatus(showLoading: Boolean, message: Spannable) {
        binding.loadingState.btnRetry.visibility = View.GONE
        if (showLoading) {
            binding.bookmarkList.visibility = View.GONE
            binding.loadingState.layout.visibility = View.VISIBLE
            binding.loadingState.pbProgress.visibility = View.VISIBLE
            binding.loadingState.tvErrorMsg.visibility = View.GONE
        } else {
            if (message.isEmpty()) {
                binding.bookmarkList.visibility = View.VISIBLE
                binding.loadingState.layout.visibility = View.GONE
            } else {
                binding.bookmarkList.visibility = View.GONE
                binding.loadingState.layout.visibility = View.VISIBLE
                binding.loadingState.pbProgress.visibility = View.GONE
                binding.loadingState.tvErrorMsg.visibility = View.VISIBLE
                binding.loadingState.tvErrorMsg.text = message
            }
        }
    }

    /**
     * Public so other code can reload the list; the new paged list reaches the observer in
     * observeViewModel.
     */
    fun refreshBookmarks() {
        AppLogger.log("BF: 刷新舊版書籤...")
        viewModel.refresh()
    }

    /**
     * Implemented by listener and passed through the adapter to each entry row, which reports menu
     * choices and taps with the row's position and article id.
     */
    interface BookmarkCallback {
        fun onMenuAction(action: Int, id: String)
        fun onItemClick(position: Int, id: String)
    }
}
