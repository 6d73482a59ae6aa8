/*
 * Wraps one fragment as a supplier that returns that same instance.
 */
package org.elmeno.elmeno.ui.search

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
