/*
 * Pages through a list of ImageInfo items with ViewPager2, one ImagePageFragment per item,
 * starting at a given position. onCreate reads the position and the list from the intent and
 * finishes when the list is empty. Otherwise, 100 ms later, it starts watching connectivity and
 * builds the pager. Each page selection refreshes the title, description and n/total indicator
 * from the selected item and, while networkConnected is false, shows a no-network dialog. The
 * adapter keeps the latest fragment created for each position so that onDestroy can recycle their
 * images.
 */
package org.elmeno.elmeno.ui.images

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.media.AppLogger
import app.model.ImageInfo
import app.model.SearchEngine
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ActivityShowImagesBinding
import org.elmeno.elmeno.util.extention.ConnectionLiveData
import app.ui.util.applyNightMode
import app.ui.util.getContextLanguage
import app.ui.util.setTextViewString
import app.ui.util.showLocalizedPositiveDialog

/**
 * 使用 ViewPager2 + FragmentStateAdapter 分页显示多张图片。
 * Adapter 缓存每个位置的 ImagePageFragment，在 onDestroy() 中统一释放。
 */
class ShowImagesActivity : AppCompatActivity() {

    companion object ShowImagesLauncher {
        fun createIntent(
            context: Context,
            position: Int,
            imagePageList: ArrayList<ImageInfo>
        ): Intent {
            return Intent(context, ShowImagesActivity::class.java).apply {
                // The keys "position" and "image_page_list" appear again as literals in
                // readIntentArgs and must match them.
                putExtra("position", position)
                putParcelableArrayListExtra("image_page_list", imagePageList)
            }
        }
    }

    // region ➤ 初始化组件
    private lateinit var binding: ActivityShowImagesBinding
    // 当前语言
    private lateinit var language: SearchEngine
    // 初始页位置和图片页列表
    private var position = 0
    /**
     * Filled once in readIntentArgs and passed by reference to the adapter, whose fragment cache
     * is sized from it.
     */
    private lateinit var imagePageList: ArrayList<ImageInfo>
    // endregion

    // region ➤ 状态/数据
    @Volatile
    private var networkConnected: Boolean = false
    // 获取网络状态
    val isNetworkConnected: Boolean get() = networkConnected

    // endregion

    // region ➤ 生命周期回调

    override fun onCreate(savedInstanceState: Bundle?) {

        // 恢复用户保存的夜间模式设置
        applyNightMode()
        super.onCreate(savedInstanceState)

        // 初始化 ViewBinding
        binding = ActivityShowImagesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 阶段1：读取参数，参数无效则关闭页面
        if (!readIntentArgs()) {
            // An empty list finishes the page before scheduleSetup, so no adapter is set and
            // onDestroy finds none.
            finish()
            return
        }

        // 阶段2：延迟执行其余初始化
        scheduleSetup()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 释放所有 Fragment 的图片资源（页面未初始化时没有 Adapter）
        val adapter = binding.imagePager.adapter as? ImagePagerAdapter
        adapter?.releaseFragments()

    }
    // endregion

    // region ➤ 初始化逻辑

    // 延迟 100ms 后在主线程执行初始化
    private fun scheduleSetup() {
        // Runs 100 ms after onCreate on the main thread; until then the pager has no adapter.
        Handler(Looper.getMainLooper()).postDelayed({
            runDeferredSetup()
        }, 100)
    }

    private fun runDeferredSetup() {
        observeNetwork()
        setupPager()
    }

    private fun observeNetwork() {
        // 监听网络状态变化
        ConnectionLiveData().observe(this@ShowImagesActivity) { event ->
            onNetworkChanged(event)
        }
    }

    private fun onNetworkChanged(event: ConnectionLiveData.ConnectionState) {
        // networkConnected starts false and changes only on emissions, so a page selected before
        // the first event is treated as offline.
        networkConnected = event.isConnected
        AppLogger.log("PROCESS : NetWork connected state: ${event.isConnected}")
    }

    private fun readIntentArgs(): Boolean {
        language = getContextLanguage()

        // A missing position extra defaults to the first page.
        position = intent.getIntExtra("position", 0)
        // A missing list becomes empty, which the check below rejects.
        imagePageList = intent.getParcelableArrayListExtra("image_page_list") ?: arrayListOf()

        return if (imagePageList.isEmpty()) {
            showLocalizedPositiveDialog(
                language,
                messageId = R.string.parameters_error
            )
            false
        } else {
            true
        }
    }

    // 设置信息页面
    private fun updatePageInfo(imageInfo: ImageInfo) {
        val indicatorBinding = binding.imageIndicator

        // 设置内容
        indicatorBinding.titleText.setTextViewString("■ ${imageInfo.title}")
        indicatorBinding.descriptionText.setTextViewString(imageInfo.description)
        // currentItem is zero-based, so on the third of five pages the text reads 3/5.
        indicatorBinding.indicatorText.text = "${binding.imagePager.currentItem + 1}/${imagePageList.size}"
    }

    private fun setupPager() {

        // The adapter gets the same list instance, so its cache array matches the list length read
        // here.
        val adapter = ImagePagerAdapter(this, imagePageList)
        binding.imagePager.adapter = adapter

        // 监听页面变化
        binding.imagePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Every selection made while offline shows the dialog again, including swipes back
                // to pages already seen.
                if (isNetworkConnected.not()) {
                    this@ShowImagesActivity.showLocalizedPositiveDialog(
                        language,
                        messageId = R.string.error_no_network_pure
                    )
                }
                updatePageInfo(imagePageList[position])
            }
        })

        // 设置当前页位置
        binding.imagePager.setCurrentItem(position, false)
        // Called directly because a jump to the page already showing, such as position 0, brings
        // no selection callback.
        updatePageInfo(imagePageList[position])
    }
    // endregion

    // region 图片列表适配内部类：ImagePagerAdapter
    /**
     * 每个位置对应一个 ImagePageFragment，首次请求时创建并缓存
     */
    private inner class ImagePagerAdapter(
        fa: FragmentActivity,
        private val pageList: ArrayList<ImageInfo>
    ) : FragmentStateAdapter(fa) {

        // 存储对应位置的 Fragment 引用
        private val fragments = Array<ImagePageFragment?>(pageList.size) { null }

        /**
         * 释放所有已创建的 Fragment 的资源
         */
        fun releaseFragments() {
            // Null slots are positions whose fragment was never created; only created fragments
            // get recycleImage.
            fragments.forEach {
                it?.recycleImage()
            }
        }

        // 创建位置 position 的 Fragment 并记下它
        fun getFragment(position: Int): ImagePageFragment {

            // The cache array is sized once from pageList.size, so the list must keep its length
            // after the adapter is built. FragmentStateAdapter needs a new instance on every
            // createFragment call, so the array only keeps the latest one for releasing.
            return run {

                val fragment = ImagePageFragment.newInstance(pageList[position])

                // 缓存 Fragment
                fragments[position] = fragment
                fragment
            }
        }

        /**
         * ViewPager2 calls this when it needs a page; the result goes through getFragment so that
         * it is cached for releaseFragments.
         */
        override fun createFragment(position: Int): Fragment {
            return getFragment(position)
        }

        /**
         * The page count follows the list, which equals the cache size as long as the list keeps
         * its length.
         */
        override fun getItemCount(): Int = pageList.size
    }
    // endregion

}
