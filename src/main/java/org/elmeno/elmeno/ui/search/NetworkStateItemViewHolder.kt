/*
 * Draws the trailing loading-or-error row of the search list. It shows a progress bar, a retry
 * button and an error message, and sets each one's visibility from a NetworkState. The companion's
 * create inflates the row layout. The adapter then calls bind each time the row is shown again.
 */
package org.elmeno.elmeno.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine
import app.repo.NetworkState
import app.ui.util.getLocalizedSpannable
import app.ui.util.setTextViewString
import org.elmeno.elmeno.R
import org.elmeno.elmeno.repo.JobStatus

class NetworkStateItemViewHolder(
    view: View,
    private val retryCallback: () -> Unit
) : RecyclerView.ViewHolder(view) {
    /**
     * The views are looked up once per holder and then reused on every bind.
     */
    private val progressBar = view.findViewById<ProgressBar>(R.id.pbProgress)
    private val retry = view.findViewById<Button>(R.id.btnRetry)
    private val errorMsg = view.findViewById<TextView>(R.id.tvErrorMsg)
    init {
        // The click listener is attached once, here in construction, so rebinding does not add
        // more listeners.
        retry.setOnClickListener { retryCallback() }
    }

    fun bind(language: SearchEngine, networkState: NetworkState?) {
        // A null state makes both status checks false, so the progress bar and the retry button
        // are both hidden.
        progressBar.visibility = toVisibility(networkState?.status == JobStatus.RUNNING)
        retry.visibility = toVisibility(networkState?.status == JobStatus.FAILED)
        // The label is localized on every bind, so it follows the language passed in.
        retry.text = retry.context.getLocalizedSpannable(language, R.string.retry_for_data)
        errorMsg.visibility = toVisibility(networkState?.msg != null)
        // The text is cleared to an empty string when there is no message, so a recycled row does
        // not keep an old error.
        errorMsg.setTextViewString(networkState?.msg ?: "")
    }

    companion object {
        fun create(parent: ViewGroup, retryCallback: () -> Unit): NetworkStateItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.loading_state2, parent, false)
            return NetworkStateItemViewHolder(view, retryCallback)
        }
        /**
         * The method returns GONE rather than INVISIBLE, so hidden views take no space in the row.
         */
        fun toVisibility(visible: Boolean): Int {
            return if (visible) View.VISIBLE else View.GONE
        }
    }
}
