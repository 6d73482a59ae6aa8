/*
 * Hands back the given activity's own view model store on each call, scoping view models to it.
 */
package org.elmeno.elmeno.ui.detail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreP(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
