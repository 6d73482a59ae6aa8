/*
 * An AppCompatEditText used when a view is built from context and layout attributes; it creates
 * one FontTextWatcher bound to itself and registers it for text changes.
 */
package org.elmeno.elmeno.util.wiget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class FontTrackingEditText : AppCompatEditText {
    private var tracking = false
    private val watcher = FontTextWatcher(this)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        attachWatcher(context)
    }

    private fun attachWatcher(context: Context) {
        addTextChangedListener(watcher)
    }
}
