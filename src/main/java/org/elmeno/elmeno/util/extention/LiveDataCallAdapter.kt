/*
 * Adapts a Retrofit Call into a LiveData of ApiResponse. adapt wraps the call in a LiveData whose
 * first activation enqueues it. The callback then posts either the response converted by
 * ApiResponse.fromResponse or the failure wrapped by ApiResponse.error.
 */
package org.elmeno.elmeno.util.extention

import androidx.lifecycle.LiveData
import app.network.ApiResponse
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/** Makes the call once, when the LiveData first becomes active, and posts its ApiResponse. */
class LiveDataCallAdapter<R>(private val responseType: Type) : CallAdapter<R, LiveData<ApiResponse<R>>> {

    override fun responseType(): Type = responseType

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return object : LiveData<ApiResponse<R>>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                // compareAndSet lets only the first activation enqueue, because a Retrofit Call
                // can be enqueued only once. Later activations keep the value already posted.
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<R> {
                        override fun onResponse(call: Call<R>, response: Response<R>) {
                            // postValue is used because it can be called from whichever thread
                            // Retrofit runs the callback on.
                            postValue(ApiResponse.fromResponse(response))
                        }

                        override fun onFailure(call: Call<R>, throwable: Throwable) {
                            postValue(ApiResponse.error(throwable))
                        }
                    })
                }
            }
        }
    }
}
