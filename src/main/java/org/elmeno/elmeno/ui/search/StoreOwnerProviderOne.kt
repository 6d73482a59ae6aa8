/*
 * Gets a ViewModelStore from the owner producer, calling it again on every invoke rather than
 * saving the owner.
 */
package org.elmeno.elmeno.ui.search

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerProviderOne(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
