/*
 * Resolves a ViewModelStore lazily: each call asks ownerProducer for the current owner and returns
 * its store.
 */
package org.elmeno.elmeno.ui.news

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: () -> Any
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // The produced object must implement ViewModelStoreOwner, or this cast throws
        // ClassCastException.
        val owner = ownerProducer() as ViewModelStoreOwner
        return owner.viewModelStore
    }
}
