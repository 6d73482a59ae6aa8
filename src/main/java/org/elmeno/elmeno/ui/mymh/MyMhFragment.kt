/*
 * Hosts a three-page pager (bookmarks, downloads, settings) with three tab labels above it.
 * onCreateView reads the context language and inflates the binding. onViewCreated then observes
 * the activity-scoped settings model and builds the pager, and both steps rely on the binding
 * already existing. Tab clicks and page swipes both go through selectTab, which restyles all three
 * tabs and moves the pager. The inner adapter keeps its own page instances, so the host can
 * refresh the bookmark page from outside.
 */
package org.elmeno.elmeno.ui.mymh

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.media.AppLogger
import app.model.SearchEngine
import app.ui.util.getContextLanguage
import app.ui.util.getThemeColor
import app.ui.util.getThemeDrawable
import app.ui.util.setTextViewLoaded
import viewmodel.ViewModelFactories
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentMyMhBinding
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkFragment
import org.elmeno.elmeno.ui.mymh.download.DownloadFragment
import org.elmeno.elmeno.ui.mymh.setting.SettingsFragment
import org.elmeno.elmeno.ui.mymh.setting.SettingsViewModel

class MyMhFragment : Fragment() {
    private val viewModel: MyMhViewModel by viewModels { ViewModelFactories.myMhFactory() }
    // Shared with the activity so language changes reach every screen
    private val settingsViewModel: SettingsViewModel by activityViewModels { ViewModelFactories.settingsFactory() }
    private lateinit var binding: FragmentMyMhBinding
    /**
     * Stays null until setupViewPager runs past its activity check, so refreshBookmarks does
     * nothing before then.
     */
    private var fragmentAdapter: MyMhFragmentAdapter? = null
    /**
     * Set in onCreateView and again on each language signal, and read by bindTabTexts, so it must
     * be assigned before the pager is set up.
     */
    private lateinit var language: SearchEngine

    companion object {
        fun newInstance(): MyMhFragment {
            return MyMhFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read before inflation so that bindTabTexts, called at the end of setupViewPager, already
        // has a language to use.
        language = context.getContextLanguage()
        binding = FragmentMyMhBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData delivers to viewLifecycleOwner only once the view is started, so setupViewPager
        // has already bound the tab texts once before any language value arrives.
        observeLanguage()
        setupViewPager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun setupViewPager() {
        // With no attached activity, no listeners or adapter are set and the tabs stay unbound.
        activity ?: return

        // Tab indices 0, 1 and 2 must match the adapter positions and the branches in selectTab.
        binding.bookmarkTab.setOnClickListener {
            selectTab(0)
        }
        binding.downloadTab.setOnClickListener {
            selectTab(1)
        }
        binding.settingsTab.setOnClickListener {
            selectTab(2)
        }
        // The adapter is built from this fragment, so its pages live and go with this page.
        fragmentAdapter = MyMhFragmentAdapter(this)
        binding.pager.adapter = fragmentAdapter
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // When a click has changed the page, this fires with that same position, so the tabs
            // are restyled a second time with identical values.
            override fun onPageSelected(position: Int) {
                AppLogger.log("PROCESS: MyMhFragment.viewpager.onPageSelected = $position")
                selectTab(position)
            }
        })
        bindTabTexts()
    }

    // Highlights the chosen tab and shows its page
    private fun selectTab(position: Int) {
        val context = context
        if (context == null) return

        // Any position other than 0 or 1 takes the settings branch, so an out-of-range value such
        // as 5 still highlights settings and moves the pager to 2. In each branch the chosen tab
        // gets colorPrimary text and a selected drawable, and the other two get white text and
        // unselected drawables. The left, no-radius and right shapes stay fixed to each tab's
        // place.
        when (position) {
            0 -> {
                binding.bookmarkTab.setTextColor(
                    R.color.colorPrimary.getThemeColor(context, context.theme)
                )
                binding.downloadTab.setTextColor(
                    R.color.white.getThemeColor(context, context.theme)
                )
                binding.settingsTab.setTextColor(
                    R.color.white.getThemeColor(context, context.theme)
                )
                binding.bookmarkTab.background = R.drawable.shape_rectangle_selected_left_radius_blue.getThemeDrawable(context, context.theme)
                binding.downloadTab.background = R.drawable.shape_rectangle_unselected_no_radius_blue.getThemeDrawable(context, context.theme)
                binding.settingsTab.background = R.drawable.shape_rectangle_unselected_right_radius_blue.getThemeDrawable(context, context.theme)
                // Assigning currentItem from a tab click makes the pager call onPageSelected when
                // the page actually changes.
                binding.pager.currentItem = 0
            }

            1 -> {
                binding.bookmarkTab.setTextColor(
                    R.color.white.getThemeColor(context, context.theme)
                )
                binding.downloadTab.setTextColor(
                    R.color.colorPrimary.getThemeColor(context, context.theme)
                )
                binding.settingsTab.setTextColor(
                    R.color.white.getThemeColor(context, context.theme)
                )
                binding.bookmarkTab.background = R.drawable.shape_rectangle_unselected_left_radius_blue.getThemeDrawable(context, context.theme)
                binding.downloadTab.background = R.drawable.shape_rectangle_selected_no_radius_blue.getThemeDrawable(context, context.theme)
                binding.settingsTab.background = R.drawable.shape_rectangle_unselected_right_radius_blue.getThemeDrawable(context, context.theme)
                binding.pager.currentItem = 1
            }

            else -> {
                binding.bookmarkTab.setTextColor(
                    R.color.white.getThemeColor(context, context.theme)
                )
                binding.downloadTab.setTextColor(
                    R.color.white.getThemeColor(context, context.theme)
                )
                binding.settingsTab.setTextColor(
                    R.color.colorPrimary.getThemeColor(context, context.theme)
                )
                binding.bookmarkTab.background = R.drawable.shape_rectangle_unselected_left_radius_blue.getThemeDrawable(context, context.theme)
                binding.downloadTab.background = R.drawable.shape_rectangle_unselected_no_radius_blue.getThemeDrawable(context, context.theme)
                binding.settingsTab.background = R.drawable.shape_rectangle_selected_right_radius_blue.getThemeDrawable(context, context.theme)
                binding.pager.currentItem = 2
            }
        }
    }

    /**
     * Forwards only if the adapter exists and the bookmark page has already been created by it;
     * otherwise the call has no effect.
     */
    fun refreshBookmarks() {
        fragmentAdapter?.refreshBookmarkFragment()
    }

    private fun observeLanguage() {
        // The emitted value is ignored: the language is re-read from the context and all three
        // labels are re-bound. Observation ends with the view's lifecycle.
        settingsViewModel.languageLoaded().observe(viewLifecycleOwner) {
            language = context.getContextLanguage()
            bindTabTexts()
        }
    }

    /**
     * For each tab, passes the current language and that tab's string resource id to
     * setTextViewLoaded.
     */
    private fun bindTabTexts() {
        binding.bookmarkTab.setTextViewLoaded(language, R.string.menu_bookmark )
        binding.downloadTab.setTextViewLoaded(language, R.string.name_download )
        binding.settingsTab.setTextViewLoaded(language, R.string.action_settings )
    }

    inner class MyMhFragmentAdapter(f: Fragment) : FragmentStateAdapter(f) {
        /**
         * One slot per position, filled the first time a page for that position is created and
         * read back by findExistingFragment and refreshBookmarkFragment.
         */
        private val fragments = arrayOfNulls<Fragment>(3)
        /**
         * Must agree with the three cache slots and the three branches in selectTab and
         * getOrCreateFragment.
         */
        override fun getItemCount(): Int {
            return 3
        }

        override fun createFragment(position: Int): Fragment {
            return getOrCreateFragment(position)
        }

        fun getOrCreateFragment(position: Int): Fragment {
            // Example: on the first call for position 1 the cache is empty, so a DownloadFragment
            // is built and stored in slot 1. A later call for position 1 finds it and returns that
            // same instance.
            var f = findExistingFragment(position)
            AppLogger.log("PROCESS: MyMhFragmentAdapter-getItem[$position] 找到了 ${f != null}")
            if (f == null) {
                // Any position other than 0 or 1 creates a SettingsFragment and stores it in slot
                // 2.
                f = when (position) {
                    0 -> {
                        BookmarkFragment.newInstance().also { fragments[0] = it }
                    }

                    1 -> {
                        DownloadFragment().also { fragments[1] = it }
                    }

                    else -> {
                        SettingsFragment.create().also { fragments[2] = it }
                    }
                }
            }
            return f
        }

        private fun findExistingFragment(position: Int): Fragment? {
            // Matches by type rather than by slot index, so the first cached fragment of the type
            // wanted for the position is returned. Empty slots never match, because the is-check
            // is false for null.
            for (fragment in fragments) {
                val isForPosition: Boolean = when (position) {
                    0 -> {
                        fragment is BookmarkFragment
                    }

                    1 -> {
                        fragment is DownloadFragment
                    }

                    else -> {
                        fragment is SettingsFragment
                    }
                }
                if (fragment != null && isForPosition) return fragment
            }
            return null
        }

        fun refreshBookmarkFragment() {
            // Reads slot 0 directly; if the bookmark page has not been created, the slot is null
            // and the type check skips the call.
            val fragment = fragments[0]
            if (fragment is BookmarkFragment) {
                fragment.refreshBookmarks()
            }
        }
    }
}
