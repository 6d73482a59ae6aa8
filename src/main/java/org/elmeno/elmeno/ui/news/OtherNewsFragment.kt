/*
 * Shows a set of news categories as a scrollable tab row above a ViewPager2 that holds one page
 * fragment per category. It also has a "more" button that opens a category chooser. The category
 * list arrives through arguments, setCategories or saved state: onCreateView resolves it, and
 * onViewCreated then builds tabs, pager and chooser from it. When expandable is true the chooser
 * is an inline flexbox list over the pager; otherwise it is a ListPopupWindow of the tab titles.
 * Page changes, tab taps and chooser taps all end in pager.setCurrentItem, and the page and tab
 * listeners keep the tab highlight and chooser selection on the current page.
 */
package org.elmeno.elmeno.ui.news

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.view.MarginLayoutParamsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.media.AppLogger
import app.model.SearchEngine
import app.search.LanguageConfig
import app.ui.util.createDefaultFontSpannableString
import app.ui.util.dpToPx
import app.ui.util.getContextLanguage
import app.ui.util.getLocalizedSpannable
import app.ui.util.getThemeColor
import app.ui.util.setTextViewString
import app.ui.util.showToast
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.tabs.TabLayout
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentOtherNewsBinding
import org.elmeno.elmeno.vo.news.Category

class OtherNewsFragment : Fragment() {
    companion object {
        /**
         * The getter returns the same key on each access, and that key names the category list in
         * both the arguments bundle and the saved-state bundle.
         */
        val categoryKey get() = "category"
        
        /**
         * Stores the list under categoryKey so restoreCategoryList can read it back when there is
         * no saved state.
         */
        fun newInstance(categoryList: ArrayList<Category>) = OtherNewsFragment().apply {
            this.arguments = Bundle().apply {
                putParcelableArrayList(categoryKey, categoryList)
            }
        }
    }
    
    /**
     * Read once when the fragment is constructed, so a later language change does not switch which
     * chooser this instance uses.
     */
    private val expandable = LanguageConfig.isChineseSelected()
    private lateinit var categoryList: ArrayList<Category>
    private lateinit var language: SearchEngine
    private lateinit var binding: FragmentOtherNewsBinding
    /**
     * The page the pager moves to at the end of setupListeners; computed by updateSelectedIndex.
     */
    private var selectedIndex = 0
    private var categoryPopupWindow: ListPopupWindow? = null
    /**
     * Category names in pager order; filled by setupTabsAndPager and used both as popup rows and
     * to map a selected tab back to its page.
     */
    private var tabTitles: List<String> = emptyList()
    private lateinit var categoryOtherItemPagerAdapter: CategoryOtherItemPagerAdapter
    private lateinit var otherNewsCategoryListAdapter: OtherNewsCategoryListAdapter
    
    private fun updateSelectedIndex() {
        // Picks the first category whose id equals the id LanguageConfig gives for the current
        // language name. For ids [a, b, c] and a language id of b the result is 1; with no match
        // it falls back to page 0.
        selectedIndex = categoryList.firstOrNull {
            it.categoryId == LanguageConfig.getLanguageId(language.name)
        }?.let { categoryList.indexOf(it) } ?: 0
    }
    
    /**
     * 初始化
     */
    private fun setupAll() {
        // Order matters: setupListeners fills tabTitles through setupTabsAndPager, and
        // createCategoryPopup hands that list to the popup adapter, so building the popup first
        // would leave it holding the empty initial list.
        setupListeners()
        setupExtra()
        createCategoryPopup()
    }
    
    private fun restoreCategoryList(savedInstanceState: Bundle?) {
        // Saved state wins over everything else. Arguments are read only when setCategories has
        // not already assigned the list, so a list given through setCategories before the view is
        // created replaces the one in the arguments.
        when {
            savedInstanceState != null ->
                categoryList = savedInstanceState.getParcelableArrayList(categoryKey)!!
            
            !this::categoryList.isInitialized -> {
                // The `!!` throws if the arguments hold no list under categoryKey.
                arguments?.let { args ->
                    categoryList = args.getParcelableArrayList(categoryKey)!!
                    // An empty list is not rejected: it is logged and a toast is shown, and setup
                    // goes on with zero tabs and pages.
                    if (categoryList.isEmpty()) {
                        // Reads language, which onCreateView assigns before calling this method.
                        AppLogger.log("PROCESS: ERROR -> OtherNews 参数错误 [language.isValid() = ${language.isUsable()} , " +
                            "[categoryList.isNullOrEmpty() = ${categoryList.isEmpty()}]")
                        activity?.showToast(context.getLocalizedSpannable(language, R.string.parameters_error))
                    }
                }
            }
        }
    }
    
    /**
     * Re-sets each tab title through setTextViewString, skipping tabs without a custom view or
     * without tvTabTitle; nothing runs once the fragment is no longer added.
     */
    private fun applyTabTextFont() {
        if (!isAdded) return
        for (i in 0 until binding.tabLayout.tabCount) {
            val tab = binding.tabLayout.getTabAt(i) ?: continue
            val tabView = tab.customView ?: continue
            val tv = tabView.findViewById<TextView>(R.id.tvTabTitle) ?: continue
            tv.setTextViewString(tv.text.toString())
        }
    }
    
    private fun createCategoryPopup() {
        // 创建
        categoryPopupWindow = ListPopupWindow(requireActivity()).apply {
            // The popup is anchored to the more button, 220 dp wide and modal; row positions equal
            // page positions because tabTitles is in pager order.
            this.anchorView = binding.moreButton
            this.width = dpToPx(220)
            this.height = ListPopupWindow.WRAP_CONTENT
            this.isModal = true
            this.setDropDownGravity(Gravity.START)
            this.setAdapter(
                ArrayAdapter(
                    requireContext(), android.R.layout.simple_list_item_1, tabTitles
                )
            )
            // 各item点击监听
            this.setOnItemClickListener(
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    if (position == -1) return@OnItemClickListener
                    // Hides the inline list as well, then jumps to the page without a scroll
                    // animation before closing the popup.
                    binding.categoryList.visibility = View.GONE
                    binding.pager.setCurrentItem(position, false)
                    dismiss()
                })
        }
    }
    
    /**
     * 设置列表分类列表项[]
     */
    private fun setupCategoryListAdapter() {
        // Wraps each category in a CategoryState in the same order as categoryList, so a clicked
        // row position is also the page position passed to the pager.
        val categoryList = this.categoryList.map { category ->
            CategoryState(
                name = category.categoryName,
                isSelected = false,
                categoryId = category.categoryId
            )
        }
        
        // The adapter and layout manager exist only in expandable mode, and other code casts
        // binding.categoryList.adapter only under the same check.
        if (expandable) {
            if (categoryList.isNotEmpty()) {
                // The first row starts selected; the page callback in setupListeners moves the
                // selection as pages change.
                categoryList[0].isSelected = true
            }
            otherNewsCategoryListAdapter = OtherNewsCategoryListAdapter(
                language = language,
                list = categoryList,
                onCategoryClick = { position ->
                    if (position == -1) return@OtherNewsCategoryListAdapter
                    binding.categoryList.visibility = View.GONE
                    binding.pager.setCurrentItem(position, false)
                }
            )
            binding.categoryList.adapter = otherNewsCategoryListAdapter
            
            binding.categoryList.layoutManager = FlexboxLayoutManager(context).apply {
                this.flexDirection = FlexDirection.ROW        // 从左到右排列
                this.flexWrap = FlexWrap.WRAP                // 自动换行
                this.justifyContent = JustifyContent.FLEX_START // 居左对齐
            }
        }
    }
    
    private fun setupTabsAndPager() {
        // Without an activity nothing is built and the pager adapter stays uninitialized;
        // refreshPages checks for that.
        activity ?: return
        // 清空旧Tab
        binding.tabLayout.removeAllTabs()
        binding.tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        applyTabTextFont()
        
        // A new adapter is built on each call, sized to the current categoryList, and its page
        // fragment cache starts empty.
        categoryOtherItemPagerAdapter =
            CategoryOtherItemPagerAdapter(this, categoryList)
        binding.pager.adapter = categoryOtherItemPagerAdapter
        
        tabTitles = categoryList.map { it.categoryName }
        categoryList.forEach { category ->
            val tab = binding.tabLayout.newTab()
            // Each tab uses a custom item_tab view; its tvTabTitle is what refreshTabColors colors
            // and onTabSelected reads back.
            val tabView = layoutInflater.inflate(R.layout.item_tab, null)
            val tvTitle = tabView.findViewById<TextView>(R.id.tvTabTitle)
            tvTitle.text = context.createDefaultFontSpannableString(category.categoryName)
            tab.customView = tabView
            binding.tabLayout.addTab(tab)
        }
        
        // Applies only on API levels 16 and 17, that is JELLY_BEAN up to but not including
        // JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.JELLY_BEAN until Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Takes the first child of TabLayout as the strip holding one view per tab and gives
            // each tab view 3 dp margins on both sides, set both as left/right and as start/end.
            val tabs = binding.tabLayout.getChildAt(0) as ViewGroup
            val childCount = tabs.childCount
            for (i in 0 until childCount) {
                val child = tabs.getChildAt(i)
                val layoutParams = child.layoutParams as LinearLayout.LayoutParams
                layoutParams.rightMargin = dpToPx(3)
                layoutParams.leftMargin = dpToPx(3)
                MarginLayoutParamsCompat.setMarginStart(layoutParams, dpToPx(3))
                MarginLayoutParamsCompat.setMarginEnd(layoutParams, dpToPx(3))
                child.layoutParams = layoutParams
                binding.tabLayout.requestLayout()
            }
        }
        
        // Colors the tab at pager.currentItem gold and the rest white.
        refreshTabColors()
    }
    
    private fun setupListeners() {
        // selectedIndex must be computed before the final setCurrentItem below, and tabs and pager
        // must exist before listeners are attached to them.
        updateSelectedIndex()
        setupTabsAndPager()
        setupCategoryListAdapter()
        
        //同步 tab 与 ViewPager 的选中
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.pager.setCurrentItem(position, false)
                // Selecting the tab fires onTabSelected below, which sets the pager to the same
                // position. On an already selected tab, TabLayout calls onTabReselected instead,
                // which does nothing.
                binding.tabLayout.getTabAt(position)?.select()
                refreshTabColors()
                
                // selectItem is given the page position, which matches the row order built in
                // setupCategoryListAdapter.
                if (expandable) {
                    (binding.categoryList.adapter as OtherNewsCategoryListAdapter)
                        .selectItem(position)
                }
            }
        })
        
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                val title = tab.customView
                    ?.findViewById<TextView>(R.id.tvTabTitle)
                    ?.text
                // Maps the tab back to its page by title text, so with duplicate names indexOf
                // returns the first match. For titles [A, B, A], selecting the third tab moves the
                // pager to page 0.
                val index = tabTitles.indexOf(title.toString())
                if (index == -1) return
                refreshTabColors()
                binding.pager.setCurrentItem(index, false)
                
                if (expandable) {
                    // A tab tap also closes the inline list if it is open.
                    hideCategoryPanel()
                    (binding.categoryList.adapter as OtherNewsCategoryListAdapter)
                        .selectItem(index)
                }
            }
            
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        
        // 设置其他点击事件
        binding.moreButton.visibility = View.VISIBLE
        binding.moreButton.setOnClickListener {
            if (expandable) {
                // Toggles the inline list between VISIBLE and GONE; hideCategoryPanel, tab taps
                // and row taps also close it.
                if (binding.categoryList.visibility == View.GONE) {
                    binding.categoryList.visibility = View.VISIBLE
                } else {
                    binding.categoryList.visibility = View.GONE
                }
            } else {
                // Null only if createCategoryPopup has not run; setupAll creates it right after
                // this method returns.
                categoryPopupWindow?.show()
            }
        }
        // Called after both listeners are registered, with the default smooth scroll, so a move to
        // selectedIndex reaches onPageSelected and syncs the tab and list.
        binding.pager.setCurrentItem(selectedIndex)
    }
    
    private fun setupExtra() {
    }
    
    private fun refreshTabColors() {
        for (i in 0 until binding.tabLayout.tabCount) {
            val tab = binding.tabLayout.getTabAt(i) ?: continue
            val tv = if (i == binding.pager.currentItem) {
                tab.customView?.findViewById<TextView>(R.id.tvTabTitle) ?: continue
            } else {
                tab.customView?.findViewById<TextView>(R.id.tvTabTitle) ?: continue
            }
            // Colors are resolved through getThemeColor with the tab layout's own context and
            // theme.
            tv.setTextColor(
                (if (i == binding.pager.currentItem) R.color.gold else R.color.white).getThemeColor(
                    binding.tabLayout.context,
                    binding.tabLayout.context.theme
                )
            )
        }
    }
    
    fun hideCategoryPanel() {
        // Can be called from outside at any time; it does nothing before onCreateView has set the
        // binding.
        if (!this::binding.isInitialized) return
        if (binding.categoryList.visibility == View.VISIBLE) {
            binding.categoryList.visibility = View.GONE
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // language must be set before restoreCategoryList, whose error path logs and shows a toast
        // using it.
        language = context.getContextLanguage()
        restoreCategoryList(savedInstanceState)
        // Inflate the layout for this fragment
        binding = FragmentOtherNewsBinding.inflate(
            inflater, container, false
        )
        return binding.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The pager adapter is released and the popup dismissed before the pager's views are
        // removed; in expandable mode the category list's adapter is detached too.
        categoryOtherItemPagerAdapter.release()
        categoryPopupWindow?.dismiss()
        binding.pager.removeAllViews()
        if (expandable) {
            binding.categoryList.clearOnChildAttachStateChangeListeners()
            binding.categoryList.adapter = null
        }
        binding.tabLayout.clearOnTabSelectedListeners()
        binding.tabLayout.removeAllTabs()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The list is saved under categoryKey only once it is assigned; restoreCategoryList and
        // onViewStateRestored both read it back with `!!`.
        if (this::categoryList.isInitialized) {
            outState.putParcelableArrayList(categoryKey, categoryList)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so binding and categoryList are ready when tabs and pager are
        // built.
        setupAll()
    }
    
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // This lifecycle step comes after onViewCreated, so tabs and pager adapter were
            // already built from the list resolved in onCreateView, and this assignment changes
            // only the field. The `!!` throws if no list was saved.
            categoryList = it.getParcelableArrayList(categoryKey)!!
        }
    }
    
    /**
     * isSelected is mutable so the list adapter can mark the current row.
     */
    data class CategoryState(
        val name: String,
        var isSelected: Boolean,
        val categoryId: String,
    )
    
    /**
     * Caches the page fragment created for each position.
     */
    inner class CategoryOtherItemPagerAdapter(
        fragment: Fragment,
        private val categories: ArrayList<Category>
    ) : FragmentStateAdapter(fragment) {
        /**
         * One slot per category, fixed at construction. Slots fill lazily in getOrCreateFragment,
         * and a position outside 0 until categories.size throws.
         */
        private val fragments = arrayOfNulls<Fragment?>(categories.size)
        
        fun getOrCreateFragment(position: Int): Fragment? {
            if (fragments[position] == null) {
                // The category with id "redianzhuanti" gets a HotNewsFragment; every other
                // category gets an OtherNewsItemFragment, each built from its category.
                if (categories[position].categoryId == "redianzhuanti") {
                    fragments[position] = HotNewsFragment.newInstance(categories[position])
                } else {
                    fragments[position] =
                        OtherNewsItemFragment.newInstance(categories[position])
                }
            }
            // Later calls for the same position return the cached instance instead of building a
            // new one.
            return fragments[position]
        }
        
        fun release() {
        }
        
        fun refreshFragments() {
            for (f in fragments) {
                // Positions the pager has never requested are still null and are skipped.
                if (f == null) continue
                // Only HotNewsFragment and OtherNewsItemFragment pages are refreshed; any other cached
                // page is skipped.
                when(f) {
                    is HotNewsFragment -> f.refresh()
                    is OtherNewsItemFragment -> f.refresh()
                }
            }
        }
        
        /**
         * Delegates to the cache, so the fragment ViewPager2 receives for a position is the same
         * one refreshFragments later reaches.
         */
        override fun createFragment(position: Int) = getOrCreateFragment(position)!!
        override fun getItemCount() = categories.size
    }
    
    /**
     * Returns false before the binding exists.
     */
    fun isCategoryPanelVisible() =
        this::binding.isInitialized && binding.categoryList.visibility == View.VISIBLE
    
    fun refreshPages() {
        // Does nothing before setupTabsAndPager has built the adapter.
        if (this::categoryOtherItemPagerAdapter.isInitialized) {
            categoryOtherItemPagerAdapter.refreshFragments()
        }
    }
    
    fun setCategories(categories: ArrayList<Category>) {
        language = context.getContextLanguage()
        // Only the fields change; tabs, pager and lists are not rebuilt here. The new list is used
        // once the view is next created, unless saved state replaces it.
        categoryList = categories
    }
}
