package org.elmeno.elmeno.ui

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.elmeno.elmeno.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

private val hosts = mutableListOf<ActivityController<AppCompatActivity>>()

/** Shows [page] filling an activity, as the main screen shows one of its pages. */
fun <F : Fragment> showPage(page: F): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.setup().also { hosts += it }.get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    waitFor("the page") { page.view != null }
    return page
}

/** Closes every page shown, so none keeps working on the data of the next. */
fun closePages() {
    hosts.forEach { it.pause().stop().destroy() }
    hosts.clear()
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
