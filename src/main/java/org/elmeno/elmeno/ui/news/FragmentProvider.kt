/*
 * Wraps one Fragment so each invocation returns that same instance.
 */
package org.elmeno.elmeno.ui.news

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
