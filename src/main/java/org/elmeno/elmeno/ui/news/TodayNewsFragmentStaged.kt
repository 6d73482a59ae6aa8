package org.elmeno.elmeno.ui.news

import androidx.fragment.app.Fragment

// STAGING (temporary): stands in for TodayNewsFragment.kt while that file is on the exclude list
// (it opens the reader, ui/detail/ArticleDetailActivity); DateUtils and TodayNewsViewModel build
// its SavingParams and SavingProgressInfo. Delete this file when TodayNewsFragment.kt comes
// into the build.
class TodayNewsFragment : Fragment() {
    data class SavingParams(val dateString: String, val url: String)
    data class SavingProgressInfo(val dateString: String, val message: String)
}
