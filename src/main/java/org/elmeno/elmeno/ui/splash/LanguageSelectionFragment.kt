/*
 * Shows three language buttons; a tap stores that button's index under the language_choice
 * preference and swaps the shared flContent container to LogoFragment, so SplashActivity skips
 * this screen on later starts.
 */
package org.elmeno.elmeno.ui.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.util.putPrefInt
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentLanguageSelectionBinding

class LanguageSelectionFragment : Fragment() {

    private var binding:FragmentLanguageSelectionBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, where binding is set and then cleared.
     */
    private val selectBinding get() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLanguageSelectionBinding.inflate(inflater, container, false)

        selectBinding.chineseGbButton.setOnClickListener {
            this.selectLanguage(0)
        }
        selectBinding.chineseB5Button.setOnClickListener {
            this.selectLanguage(1)
        }
        selectBinding.englishButton.setOnClickListener {
            this.selectLanguage(2)
        }

        return selectBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy.
        binding = null
    }
    
    /**
     * index is 0, 1 or 2 from the buttons, each different from the -1 default that SplashActivity
     * reads to decide whether a choice exists.
     */
    private fun selectLanguage(index: Int) {
        val currentContext = activity
        currentContext?.putPrefInt("language_choice", index)

        // Nothing is stored or replaced when the fragment is detached, since activity is then
        // null.
        currentContext?.supportFragmentManager?.beginTransaction()?.also {
            it.replace(R.id.flContent, LogoFragment.newInstance())
            it.commit()
        }
    }

    companion object {
        fun newInstance() = LanguageSelectionFragment()
    }
}
