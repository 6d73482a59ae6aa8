/*
 * An AdapterView.OnItemSelectedListener whose selection callbacks have empty bodies, so selecting
 * or clearing an item has no effect.
 */
package org.elmeno.elmeno.ui.search

import android.view.View
import android.widget.AdapterView

@Suppress("EmptyMethod")
class EmptyItemSelectedListenerThree : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }
}
