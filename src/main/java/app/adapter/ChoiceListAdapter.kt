/*
 * Fills choice dialog rows: the platform select_dialog_item layout gives each row a TextView, and
 * getView replaces its text with context.createDefaultFontSpannable of the item.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.ui.util.createDefaultFontSpannable

// List rows of a choice dialog, shown in the default font.
class ChoiceListAdapter(context: Context, items: List<CharSequence>) :
    ArrayAdapter<CharSequence>(context, android.R.layout.select_dialog_item, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        // A null item is shown as empty text.
        view.text = context.createDefaultFontSpannable(getItem(position) ?: "")
        return view
    }
}
