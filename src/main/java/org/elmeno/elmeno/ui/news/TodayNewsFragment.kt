package org.elmeno.elmeno.ui.news

import androidx.fragment.app.Fragment

/** The page of today's news. */
class TodayNewsFragment : Fragment() {

    /** A day to save for offline reading: its date and its index URL. */
    data class SavingParams(val dateString: String, val url: String)
    data class SavingProgressInfo(val dateString: String, val message: String)
}
