/*
 * Turns the platform's connectivity-change broadcast into LiveData. onActive registers the
 * receiver and pushes the current state at once. Each broadcast then recomputes it through update.
 * onInactive unregisters, so the receiver is held only while the LiveData has active observers.
 */
package org.elmeno.elmeno.util.extention

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import org.elmeno.elmeno.MyApp

/** Whether the device has a connected network, emitted on observe and on every change. */
class ConnectionLiveData : LiveData<ConnectionLiveData.ConnectionState>() {
    data class ConnectionState(val isConnected: Boolean)

    private val context: Context = MyApp.appContext

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = update()
    }

    @Suppress("DEPRECATION")
    private fun update() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network counts as disconnected, because the safe call yields null and
        // null == true is false.
        value = ConnectionState(cm.activeNetworkInfo?.isConnected == true)
    }

    @Suppress("DEPRECATION")
    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        update()
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
