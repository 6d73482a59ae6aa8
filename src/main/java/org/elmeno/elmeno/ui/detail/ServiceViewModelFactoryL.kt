/*
 * Returns ViewModelFactories' detail radio view model factory each time it is invoked.
 */
package org.elmeno.elmeno.ui.detail

import androidx.lifecycle.ViewModelProvider
import viewmodel.ViewModelFactories

internal object ServiceViewModelFactoryL : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = ViewModelFactories.provideDetailRadioViewModelFactory()
}
