/*
 * Supplies a ViewModel factory on each call by delegating to ViewModelFactories.factory().
 */
package org.elmeno.elmeno.ui.news

import androidx.lifecycle.ViewModelProvider
import viewmodel.ViewModelFactories

internal object DefaultFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = ViewModelFactories.factory()
}
