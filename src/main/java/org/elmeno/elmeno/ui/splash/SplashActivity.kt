/*
 * Hosts the splash flow in a full-screen window: onCreate places LanguageSelectionFragment in
 * flContent when no language_choice is stored and LogoFragment otherwise. System bars are hidden
 * once at creation through the container view and again on each focus gain through the decor
 * view's flags. The companion holds the process-wide network flag that LogoFragment writes and
 * reads.
 */
package org.elmeno.elmeno.ui.splash

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.ui.util.applyNightMode
import app.ui.util.getPrefInt
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding

    /**
     * On API 30 and above the bars are hidden through the container's WindowInsetsController,
     * which may be null; older versions set the deprecated sticky-immersive visibility flags
     * instead.
     */
    private fun hideSystemUi() {
        val actionBar = supportActionBar
        actionBar?.hide()
        // 从 Android 11 (API 30+) 开始, WindowInsetsController 成为推荐方式。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 使用新的 Controller API
            binding.splashContainer.windowInsetsController?.hide(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
            )
        } else {
            // 针对旧版本的兼容方式
            @Suppress("DEPRECATION")
            binding.splashContainer.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyNightMode()
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        hideSystemUi()

        supportFragmentManager.beginTransaction().also { tx ->
            val prefIndex = getPrefInt("language_choice", -1)
            if (prefIndex == -1) {
                tx.replace(R.id.flContent, LanguageSelectionFragment.newInstance())
            } else {
                tx.replace(R.id.flContent, LogoFragment.newInstance())
            }
            tx.commit()
        }

    }

    /**
     * 每次 Activity 回到前台时让窗口布局不受屏幕边界限制
     */
    override fun onResume() {
        super.onResume()
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * 窗口获得焦点时重新应用沉浸式模式
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on each focus gain because, under SYSTEM_UI_FLAG_IMMERSIVE, bars revealed by
        // an edge swipe stay visible until the flags are set again.
        if (hasFocus) {
            setImmersiveMode(this)
        }
    }

    private fun setImmersiveMode(activity: Activity) {
        // 获取当前 Activity 的窗口
        val window = activity.window // 从特定 Activity 获取窗口
        val decorView = window.decorView   // 获得窗口最顶层的视图容器。
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE         // 保持布局尺寸稳定
                 or View.SYSTEM_UI_FLAG_FULLSCREEN           // 隐藏状态栏
                 or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION      // 隐藏导航栏
                 or View.SYSTEM_UI_FLAG_IMMERSIVE            // 开启沉浸模式，用户滑动边缘只是临时显示系统栏
                 or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  // 布局扩展到导航栏之下
                 or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)   // 布局扩展到状态栏之下
        // 设置最后的系统UI可见性，让系统根据我们定义的标志位来设置UI状态
        decorView.systemUiVisibility = uiOptions
    }


    companion object {
        /**
         * Volatile gives reads on any thread the latest write; it stays false until LogoFragment
         * records its first connection event.
         */
        @Volatile
        private var networkConnected: Boolean = false
        fun isNetworkConnected(): Boolean = networkConnected
        fun setNetworkConnected(value: Boolean) {
            networkConnected = value
        }
    }

}
