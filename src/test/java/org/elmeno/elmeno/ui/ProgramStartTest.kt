/*
 * Covers program start under Robolectric with PortalServer running. The first test runs
 * SplashActivity's first-run language choice, stores it and hands off to MainActivity. The second
 * shows MainActivity's loading state, its four pages reached from the bottom navigation, the
 * advanced search panel, and the double back press that quits. The third starts without a network
 * and checks for a notice and a retry button in place of the pages. The language is set through
 * the language_choice preference before each activity is built.
 */
package org.elmeno.elmeno.ui

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import app.search.LanguageConfig
import app.ui.util.getLocalizedSpannable
import app.ui.util.getPrefInt
import app.ui.util.putPrefInt
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.mymh.MyMhFragment
import org.elmeno.elmeno.ui.news.OtherNewsFragment
import org.elmeno.elmeno.ui.news.TodayNewsFragment
import org.elmeno.elmeno.ui.search.SearchFragment
import org.elmeno.elmeno.ui.splash.LanguageSelectionFragment
import org.elmeno.elmeno.ui.splash.LogoFragment
import org.elmeno.elmeno.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.PortalServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {
    /**
     * A getter, so each use returns the application Robolectric set up for the running test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startPortal() = PortalServer.start()

    /**
     * True when any fragment in the activity's own manager is an instance of kind; child fragments
     * are not searched.
     */
    private fun AppCompatActivity.pageFragment(kind: Class<*>) =
        supportFragmentManager.fragments.any { kind.isInstance(it) }

    @Test
    fun firstRunAsksTheLanguageStoresItAndOpensMainInIt_laterRunsGoStraightToTheLogo() {
        // With no language_choice stored in the fresh test application, the splash shows language
        // selection first.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.pageFragment(LanguageSelectionFragment::class.java))

        splash.findViewById<View>(R.id.btnLanguageZhGb).performClick()
        // Runs the posted work, so the fragment swap and the preference write take effect before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, app.getPrefInt("language_choice", -1))
        assertTrue(splash.pageFragment(LogoFragment::class.java))

        // Moving the clock 3000 ms forward is enough for the splash to start MainActivity and
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val titles = main.findViewById<BottomNavigationView>(R.id.btmNav).menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }
        // The navigation titles must equal the gb string array, showing MainActivity opened in the
        // chosen language.
        assertEquals(app.resources.getStringArray(R.array.gb_bottom_navigation_title).toList(), titles)

        // A second splash in the same test finds the stored choice and goes straight to the logo.
        val later = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertFalse(later.pageFragment(LanguageSelectionFragment::class.java))
        assertTrue(later.pageFragment(LogoFragment::class.java))
    }

    @Test
    fun mainLoadsTheCategoriesShowsTheFourPagesAndAsksBeforeLeaving() {
        app.putPrefInt("language_choice", 2)
        // Only create() runs at first, so the loading view is visible and the pager hidden. start,
        // resume and visible follow after those checks.
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app, false, true)).create()
        val main = controller.get()
        val pager = main.findViewById<ViewPager2>(R.id.viewpager)
        val nav = main.findViewById<BottomNavigationView>(R.id.btmNav)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.includeLoadingState).visibility)
        assertEquals(View.GONE, pager.visibility)
        controller.start().resume().visible()

        waitFor("the pages") { pager.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, nav.visibility)
        val pages = listOf(
            R.id.navigation_category_today_news to TodayNewsFragment::class.java,
            R.id.navigation_category_other to OtherNewsFragment::class.java,
            R.id.navigation_search to SearchFragment::class.java,
            R.id.navigation_my_mh to MyMhFragment::class.java
        )
        // Selecting each item must move the pager to that index and create its page: 0 today, 1
        // other, 2 search, 3 my page.
        pages.forEachIndexed { index, (item, kind) ->
            nav.selectedItemId = item
            waitFor("page $index") { pager.currentItem == index && main.pageFragment(kind) }
        }
        nav.selectedItemId = R.id.navigation_category_other
        // findViewById returns null until the category page is inflated; the safe call keeps the
        // wait going.
        waitFor("the category tabs") { main.findViewById<TabLayout>(R.id.tabs)?.tabCount == 4 }

        nav.selectedItemId = R.id.navigation_search
        val search = main.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().first()
        // The first back press must close the advanced panel instead of counting toward quitting.
        search.requireView().findViewById<View>(R.id.ibMore).performClick()
        assertTrue(search.isAdvancedPanelVisible())
        main.onBackPressed()
        assertFalse(search.isAdvancedPanelVisible())

        // The next press only shows the quit toast; the activity must finish on the press after
        // it.
        main.onBackPressed()
        assertEquals(app.resources.getString(R.string.quit_the_app_after_pressing_back_key_once_again), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // Finishing can follow posted work, so the test waits instead of asserting at once.
        waitFor("the activity to finish", (main as Activity)::isFinishing)
    }

    @Test
    fun withoutNetworkAtTheStartMainSaysSoAndOffersToRetry() {
        // Stored news is forgotten so nothing cached from earlier tests can fill the pages
        // offline.
        forgetStoredNews()
        app.putPrefInt("language_choice", 1)
        // No active network and a stopped server, so neither the connectivity check nor any
        // request can succeed; the finally restarts the server for later tests.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        PortalServer.stop()
        try {
            // Built without an Intent, unlike the other tests; the expected texts are localized
            // for the b5 site, matching language_choice 1.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val b5 = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_B5)
            waitFor("the no-network notice") { ShadowToast.getTextOfLatestToast() == app.getLocalizedSpannable(b5, R.string.error_no_network_pure).toString() }
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvErrorMsg).visibility)
            assertEquals(app.getLocalizedSpannable(b5, R.string.retry_for_data).toString(), main.findViewById<TextView>(R.id.btnRetry).text.toString())
            assertEquals(View.GONE, main.findViewById<View>(R.id.viewpager).visibility)
        } finally {
            PortalServer.start()
        }
    }
}
