package org.elmeno.elmeno.util.extention

import androidx.lifecycle.LiveData

/** A LiveData that holds null and never changes. */
class AbsentLiveData<T> private constructor() : LiveData<T>() {
    init {
        postValue(null)
    }

    companion object {
        fun <T> create(): LiveData<T> = AbsentLiveData()
    }
}
