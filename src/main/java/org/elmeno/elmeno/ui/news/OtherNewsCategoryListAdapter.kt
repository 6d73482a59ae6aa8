package org.elmeno.elmeno.ui.news

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine

/**
 * Horizontal list of category tabs; the CategoryState objects in list hold the selection state.
 */
class OtherNewsCategoryListAdapter(
    private var language: SearchEngine,
    private val list: List<OtherNewsFragment.CategoryState>,
    private val onCategoryClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps at most one item selected. An index outside the list throws.
     */
    fun selectItem(index: Int) {
        list.forEach {
            it.isSelected = false
        }
        list[index].isSelected = true

        // Every tab is rebound so that the previously selected one loses its highlight.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OtherNewsCategoryListViewHolder).let { viewHolder->
            viewHolder.itemView.setOnClickListener {
                // Selection is updated before onCategoryClick runs, so the tab is highlighted when
                // loading for that index starts.
                selectItem(position)
                onCategoryClick(position)
            }
            viewHolder.bind(language, list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OtherNewsCategoryListViewHolder.create(parent)
    }
}
