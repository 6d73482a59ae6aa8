package org.elmeno.elmeno.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.network.NewsApi2
import app.repo.NewsRepository
import org.elmeno.elmeno.R
import org.elmeno.elmeno.db.NewsDb
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

private val hosts = mutableListOf<ActivityController<out AppCompatActivity>>()

/** Shows [page] filling an activity, as the main screen shows one of its pages. */
fun <F : Fragment> showPage(page: F): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.setup().also { hosts += it }.get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    waitFor("the page") { page.view != null }
    return page
}

/** Makes [info] the active network (null: none) and announces it, as the system does on a change. */
fun connect(info: NetworkInfo?) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
    app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
}

/** A fresh main screen, once it shows its pages; closed with the pages by [closePages]. */
fun openMainScreen(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(RuntimeEnvironment.getApplication(), false, true))
        .setup().also { hosts += it }.get()
    waitFor("the main pages") { main.findViewById<View>(R.id.viewpager).visibility == View.VISIBLE }
    return main
}

/** The page at [index] of a fresh main screen (2 search, 3 my page), of class [type]. */
fun <F : Fragment> mainScreenPage(index: Int, type: Class<F>): F {
    val main = openMainScreen()
    main.findViewById<ViewPager2>(R.id.viewpager).currentItem = index
    waitFor("main page $index") { main.supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
    return main.supportFragmentManager.fragments.filterIsInstance(type).single()
}

/** Closes every page shown, so none keeps working on the data of the next. */
fun closePages() {
    hosts.forEach { it.pause().stop().destroy() }
    hosts.clear()
}

/**
 * Forgets the news earlier tests stored: the news database, the repository and the HTTP client
 * with its cache are kept for the whole test JVM, and lists they hold load without the network.
 */
fun forgetStoredNews() {
    for ((owner, field) in listOf(NewsApi2.Companion::class.java to "instance", NewsRepository::class.java to "instance", NewsDb::class.java to "INSTANCE")) {
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}

/** Runs the main looper (background work going on meanwhile) until [done] holds. */
fun waitFor(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Like [waitFor], but moves the clock 50 ms a round, for work that waits on timers or frames. */
fun waitForAsTimePasses(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("no $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
