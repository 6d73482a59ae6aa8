/*
 * After each edit, afterTextChanged strips every FontSpan from the text and lays one new span,
 * built from the current font's path, over the whole of it; the other two callbacks do nothing.
 */
package org.elmeno.elmeno.util.wiget

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText
import app.search.FontConfig
import font.FontSpan

/**
 * Keeps the app font on the whole text of the edit field after every change.
 */
class FontTextWatcher(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        s ?: return
        s.getSpans(0, s.length, FontSpan::class.java).forEach { s.removeSpan(it) }
        // Removing the old spans first keeps one span instead of one per keystroke, and
        // SPAN_INCLUSIVE_INCLUSIVE lets it cover text typed at either end.
        s.setSpan(
            FontSpan(FontConfig.getFontPath(FontConfig.getCurrentFont()), editText.context),
            0, s.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
    }
}
