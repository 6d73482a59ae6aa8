/*
 * Carries no state. Its nested Factory ignores the requested class and returns a new instance cast
 * unchecked to T.
 */
package org.elmeno.elmeno.ui.mymh

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MyMhViewModel() : ViewModel() {

    class Factory(
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MyMhViewModel() as T
        }
    }
}
