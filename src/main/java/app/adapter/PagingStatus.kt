/*
 * Turns the status reports of a PagingRequestHelper into NetworkState values on a LiveData, so
 * observers see running, error or success as requests change.
 */
package app.adapter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingRequestHelper
import app.repo.NetworkState

/**
 * Extension function for `PagingRequestHelper` create and apply LiveData in one line.
 */
fun PagingRequestHelper.statusLiveData(): LiveData<NetworkState> {
    val liveData = MutableLiveData<NetworkState>()
    this.addListener {
        postStatus(liveData, it)
    }
    return liveData
}


private fun postStatus(
    liveData: MutableLiveData<NetworkState>,
    report: PagingRequestHelper.StatusReport
) {
    val hasRunning = report.hasRunning()
    // Running takes precedence over error, so a report with one request still running and another
    // failed yields running.
    val networkState = if (hasRunning) {
        NetworkState.running()
    } else if (report.hasError()) {
        NetworkState.error(getErrorMessage(report))
    } else {
        NetworkState.success()
    }
    // postValue may be called from any thread, and each report replaces the previous state.
    liveData.postValue(networkState)
}


private fun getErrorMessage(report: PagingRequestHelper.StatusReport): String? {
    // Takes the first error message in RequestType declaration order, or null when no error
    // carries a message.
    val errorMsgList = PagingRequestHelper.RequestType.values().mapNotNull {
        report.getErrorFor(it)?.message
    }
    return errorMsgList.firstOrNull()
}
