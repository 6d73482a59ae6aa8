/*
 * A supplier that returns ViewModelFactories.searchResultFactory() on each invoke.
 */
package org.elmeno.elmeno.ui.search

import androidx.lifecycle.ViewModelProvider
import viewmodel.ViewModelFactories

object SearchResultViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = ViewModelFactories.searchResultFactory()
}
