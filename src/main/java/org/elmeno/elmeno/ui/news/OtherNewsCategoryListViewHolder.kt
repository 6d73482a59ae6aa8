/*
 * Binds one category tab, setting its text and choosing its text colour and background from the
 * CategoryState. A selected tab gets the selected look. Otherwise, a category whose id is among
 * the LanguageConfig.languageCodes values gets its own style, and every other tab gets the
 * unselected style.
 */
package org.elmeno.elmeno.ui.news

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine
import app.search.LanguageConfig
import app.ui.util.getThemeColor
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ItemOtherNewsCategoryBinding

class OtherNewsCategoryListViewHolder(
    val binding: ItemOtherNewsCategoryBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(language: SearchEngine, item: OtherNewsFragment.CategoryState?) {
        // A null state leaves the tab as it was last bound.
        item?.let { x ->
            binding.tvOtherNewsCategory.setText(item.name)
            // Selection is checked before the language-code match, so a selected language category
            // shows white text and the selected shape.
            binding.tvOtherNewsCategory.setTextColor(
                if (x.isSelected){
                    R.color.white.getThemeColor(itemView.context, itemView.context.theme)
                }else if (LanguageConfig.languageCodes.containsValue(x.categoryId)){
                    R.color.color_category_text_unselected_xjw.getThemeColor(itemView.context, itemView.context.theme)
                }else{
                    R.color.black.getThemeColor(itemView.context, itemView.context.theme)
                }
            )
            binding.tvOtherNewsCategory.setBackgroundResource(
                if (x.isSelected)
                    R.drawable.shape_round_rectangle_selected
                else
                    if (LanguageConfig.languageCodes.containsValue(x.categoryId))
                        R.drawable.shape_round_rectangle_xjw
                    else
                        R.drawable.shape_round_rectangle_unselected
            )
        }
    }

    companion object {
        fun create(parent: ViewGroup): OtherNewsCategoryListViewHolder {
            val binding = ItemOtherNewsCategoryBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return OtherNewsCategoryListViewHolder(binding)
        }
    }
}
