/*
 * A supplier that returns ViewModelFactories.searchFactory() on each invoke.
 */
package org.elmeno.elmeno.ui.search

import androidx.lifecycle.ViewModelProvider
import viewmodel.ViewModelFactories

object SearchViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = ViewModelFactories.searchFactory()
}
