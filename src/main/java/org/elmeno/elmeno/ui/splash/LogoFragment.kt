/*
 * Runs the splash logo screen: it plays a three-second logo animation, tracks connectivity, starts
 * category loading and after three seconds replaces the splash activity with MainActivity.
 * Connection events record the current state in SplashActivity's shared flag and, whenever
 * connected, re-register the category observers and set the language on the activity-scoped
 * MainViewModel. initApp reads the same flag 200 ms in, so its reload uses whatever state was
 * recorded by then, false if no event has arrived.
 */
package org.elmeno.elmeno.ui.splash

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.media.AppLogger
import app.model.ResourceStatus
import app.model.SearchEngine
import app.search.LanguageConfig
import app.search.SearchCategories
import viewmodel.ViewModelFactories
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentLogoBinding
import org.elmeno.elmeno.ui.MainActivity
import org.elmeno.elmeno.ui.MainViewModel
import org.elmeno.elmeno.util.extention.ConnectionLiveData
import app.ui.util.getContextLanguage
import java.util.Date

class LogoFragment : Fragment() {

    private var binding:FragmentLogoBinding? = null
    private val logoBinding get() = binding!!

    /**
     * Obtained with activityViewModels, so it is shared with other fragments of the hosting
     * activity.
     */
    private val viewModel: MainViewModel by activityViewModels { ViewModelFactories.provideMainViewModelFactory() }

    /**
     * Created once per fragment and cancelled in onDestroyView so it stops animating a view that
     * is gone.
     */
    private val animatorSet = AnimatorSet()

    /**
     * Set in loadCategories from the activity's context language just before it is passed to
     * setLanguage.
     */
    private lateinit var language: SearchEngine

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLogoBinding.inflate(inflater, container, false)
        return logoBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animatorSet.cancel()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The network observer is registered first so the flag can be set before initApp runs 200
        // ms later and before navigation reads it at 3000 ms.
        observeNetwork()
        scheduleNavigation()
        Handler(Looper.getMainLooper()).postDelayed({
            initApp()
        }, 200)
        startLogoAnimation()
    }


    private fun startLogoAnimation() {
        // Scale keyframes sit at even thirds of the 3000 ms progress: 1, 1.2, 1, 1.2, so the logo
        // ends enlarged while rotating one full turn.
        val scaleXAnimator   = ObjectAnimator.ofFloat(logoBinding.falunLightImage, View.SCALE_X, 1f, 1.2f, 1f, 1.2f)
        val rotationAnimator = ObjectAnimator.ofFloat(logoBinding.falunLightImage, View.ROTATION, 0f, 360f)
        val scaleYAnimator   = ObjectAnimator.ofFloat(logoBinding.falunLightImage, View.SCALE_Y, 1f, 1.2f, 1f, 1.2f)

        animatorSet.playTogether(rotationAnimator, scaleXAnimator, scaleYAnimator)
        animatorSet.duration = 3000
        animatorSet.start()
    }

    // Observe Network live data
    private fun observeNetwork() {
        val connectionLiveData = ConnectionLiveData()
        activity?.let {
            // Each event overwrites the shared flag; only connected events trigger a category
            // load, so every new connected event loads again.
            connectionLiveData.observe(it,  {event->
                SplashActivity.setNetworkConnected(event.isConnected)
                AppLogger.log("PROCESS[ConnectionLiveData-${Date().time}] : NetWork connected state: ${event.isConnected}")
                if (SplashActivity.isNetworkConnected()) {
                    loadCategories()
                }
            })
        }
    }

    private fun initApp() {
        SearchCategories.reload(SplashActivity.isNetworkConnected())
    }

    private fun loadCategories() {
        activity?.let {
            language = it.getContextLanguage()
            // A later connection event observes again, so the earlier observers go first.
            viewModel.getCategoryState().removeObservers(it)
            viewModel.getCategories().removeObservers(it)
            viewModel.getCategoryState().observe(it) {
                AppLogger.log("PROCESS: MainActivity 开始运行...")
                // A SUCCESS with non-null data is saved through setCategoryInDb; ERROR logs its
                // message or a fallback text, and other statuses are ignored.
                it?.let {
                    when(it.status) {
                        ResourceStatus.SUCCESS -> {
                            val cEntity = it.data
                            if (cEntity != null) {
                                AppLogger.log("PROCESS: SplashActivity -> ", "获取主类别列表InDb成功")
                                viewModel.setCategoryInDb(cEntity)
                            } else {
                                AppLogger.log("PROCESS: SplashActivity -> ", "获取主类别列表InDb失败")
                            }
                        }
                        ResourceStatus.ERROR ->
                            AppLogger.log("PROCESS: SplashActivity -> ", "获取主类别列表InDb失败，详情${it.message ?: "未知错误"}")
                        else -> {}
                    }
                }
                if (it == null) {
                    AppLogger.log("PROCESS: SplashActivity -> ", "获取主类别列表InDb失败")
                }
            }
            // Only logs the outcome; an empty or null list is logged as a failure.
            viewModel.getCategories().observe(it) { result ->
                val msg = if (result != null && result.isNotEmpty()) {
                    "获取主类别列表成功"
                } else {
                    "获取主类别列表失败"
                }
                AppLogger.log(
                    "PROCESS: SplashActivity -> ",
                    msg
                )
            }
            viewModel.setLanguage(language)
        }
    }

    private fun scheduleNavigation() {
        val navigateRunnable = Runnable {
            navigateToMain()
        }
        Handler(Looper.getMainLooper()).postDelayed(navigateRunnable, 3000)
    }

    private fun navigateToMain() {
        val currentContext = activity
        // If the fragment is already detached, navigation is skipped and the splash screen stays.
        if (currentContext != null) {
            // The network flag passed to MainActivity is the one recorded by the time the 3000 ms
            // delay fires.
            currentContext.finish()
            currentContext.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            currentContext.startActivity(MainActivity.createIntent(currentContext, false, SplashActivity.isNetworkConnected()))
        }
    }

    companion object {
        fun newInstance() = LogoFragment()
    }
}
