package org.elmeno.elmeno.util.extention

import androidx.lifecycle.LiveData

/** A LiveData that holds null and never changes: the "no source" value of a switchMap. */
class AbsentLiveData<T> private constructor() : LiveData<T>(null) {
    companion object {
        fun <T> create(): LiveData<T> = AbsentLiveData()
    }
}
