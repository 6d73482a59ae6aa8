package org.elmeno.elmeno.util.extention

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.LiveData
import org.elmeno.elmeno.MyApp

/** Whether the device has a network: the current state when observed, then every change. */
class ConnectionLiveData : LiveData<ConnectionLiveData.ConnectionState>() {
    data class ConnectionState(val isConnected: Boolean)

    private val manager = MyApp.appContext.getSystemService(ConnectivityManager::class.java)

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(ConnectionState(true))
        override fun onLost(network: Network) = postValue(ConnectionState(false))
    }

    @Suppress("DEPRECATION")
    override fun onActive() {
        value = ConnectionState(manager.activeNetworkInfo?.isConnected == true)
        manager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
    }

    override fun onInactive() {
        manager.unregisterNetworkCallback(callback)
    }
}
