/*
 * Drives a settings screen for the interface language and the night theme, both kept as int
 * preferences under "language_choice" and "theme_changed". onCreateView fixes the current language
 * and inflates the layout. onViewCreated then checks the matching radio button, attaches listeners
 * and fills in localized labels. When the user touches a language button, observeLanguage first
 * compares it with the stored choice, then waits for a cached-count LiveData before saving the
 * choice or reverting the selection. The theme switch saves a 0/1 flag and asks MainActivity to
 * navigate to screen 0.
 */
package org.elmeno.elmeno.ui.mymh.setting

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.media.AppLogger
import app.model.SearchEngine
import app.search.LanguageConfig
import app.search.LanguageConfig.Language
import app.ui.util.getContextLanguage
import app.ui.util.getPrefInt
import app.ui.util.putPrefInt
import app.ui.util.setButtonLocalizedLoaded
import app.ui.util.setTextViewLoaded
import app.ui.util.showLocalizedPositiveDialog
import app.ui.util.toInt
import viewmodel.ViewModelFactories
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentSettingsBinding
import org.elmeno.elmeno.ui.MainActivity

class SettingsFragment : Fragment() {

    /**
     * Both are lateinit and set in onCreateView, so any method that runs before that throws.
     */
    private lateinit var binding: FragmentSettingsBinding
    private lateinit var language: SearchEngine
    /**
     * Owned by the activity, so the language-changed flag set below goes to the view model
     * instance that other fragments of the same activity get when they ask for it the same way.
     */
    private val viewModel: SettingsViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { ViewModelFactories.getFactory() }
    )

    /**
     * The choice is stored as an enum ordinal, so reordering Language changes stored choices.
     * The change is still announced after 150 ms even when no context was available to save it.
     */
    private fun changeLanguage(choice: Language) {
        AppLogger.log("PROCESS: SettingFragment -> changeLanguage(${choice.name})")
        context?.let {
            it.putPrefInt("language_choice", choice.ordinal)
        }
        Handler(Looper.getMainLooper()).postDelayed({
            viewModel.setLanguageChanged(true)
        }, 150)
    }

    /**
     * Every label uses the language captured in onCreateView, so a later change shows only once
     * the view is built again.
     */
    private fun bindTexts() {
        binding.versionText.setTextViewLoaded(language, R.string.app_copyright)
        binding.realVersionText.setTextViewLoaded(language, R.string.version_name)
        binding.copyrightText.setTextViewLoaded(language, R.string.elmeno_copyright)
        binding.languageLabel.setTextViewLoaded(language, R.string.menu_language)
        binding.radioGb.setButtonLocalizedLoaded(language, R.string.menu_language_gb)
        binding.radioB5.setButtonLocalizedLoaded(language, R.string.menu_language_b5)
        binding.radioEn.setButtonLocalizedLoaded(language, R.string.menu_language_en)
        binding.themeLabel.setTextViewLoaded(language, R.string.app_theme)
        binding.themeSwitch.setButtonLocalizedLoaded(language, R.string.app_theme_night)
    }

    /**
     * Nothing happens without a context, or when the choice equals the stored ordinal. The default
     * -1 matches no ordinal, so with nothing stored the check always goes on.
     */
    private fun observeLanguage(choice: Language) {
        context?.let {
            if (it.getPrefInt("language_choice", -1) == choice.ordinal) {
                return
            }
        } ?: return

        val site = LanguageConfig.getSiteForLanguage(choice)
        // The count for the chosen language's site tells whether any data for it is already
        // cached.
        val countLiveData = viewModel.getCountByLanguage(site)

        // The observer is tied to the view lifecycle and runs on every emitted count, not only the
        // first one. A null count is ignored.
        countLiveData.observe(viewLifecycleOwner) { count ->
            count?.let {
                val isNetworkAvailable = MainActivity.isConnected()

                if (it == 0 && !isNetworkAvailable) {
                    // Nothing cached for the chosen language and no network: keep the current selection
                    activity?.showLocalizedPositiveDialog(language, messageId = R.string.error_no_network_and_no_cached_language)
                    // Setting the check from code leaves the button unpressed, so the group
                    // listener ignores this revert.
                    when (language.name) {
                        "gb" -> binding.radioGb.isChecked = true
                        "b5" -> binding.radioB5.isChecked = true
                        "en" -> binding.radioEn.isChecked = true
                    }
                } else {
                    // Reached when cached data exists or the network is up. Either is enough to
                    // switch.
                    changeLanguage(choice)
                }
            }
        }
    }

    private fun setupRadioButtons() {
        binding.radioEn.visibility = View.VISIBLE
        // The initial check is set before the group listener is attached, so opening the screen
        // never triggers a language change.
        when (language.name) {
            "gb" -> binding.radioGb.isChecked = true
            "b5" -> binding.radioB5.isChecked = true
            "en" -> binding.radioEn.isChecked = true
        }
        binding.radioGb.setButtonDrawable(R.drawable.radio_state)
        binding.radioB5.setButtonDrawable(R.drawable.radio_state)
        binding.radioEn.setButtonDrawable(R.drawable.radio_state)
        binding.languageGroup.setOnCheckedChangeListener { _, checkedId ->
            // Only selections made by the user's touch change the language
            val choice = when (checkedId) {
                // isPressed holds only while the button is being touched, which filters out checks
                // made from code, such as the revert in observeLanguage.
                R.id.rbGb -> if (binding.radioGb.isPressed) Language.LANGUAGE_GB else return@setOnCheckedChangeListener
                R.id.rbB5 -> if (binding.radioB5.isPressed) Language.LANGUAGE_B5 else return@setOnCheckedChangeListener
                R.id.rbEn -> if (binding.radioEn.isPressed) Language.LANGUAGE_EN else return@setOnCheckedChangeListener
                else -> return@setOnCheckedChangeListener
            }
            observeLanguage(choice)
        }
        // The theme option exists only on API 21 and later. On older versions the card is hidden
        // and the switch gets no value or listener.
        val isAndroidL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        binding.themeCard.visibility = if (isAndroidL) View.VISIBLE else View.GONE
        if (isAndroidL) {
            // Only a stored 1 turns the switch on. With no context the value read is 0, so the
            // switch starts off.
            binding.themeSwitch.isChecked = (context?.let {
                it.getPrefInt("theme_changed", 0)
            } ?: 0) == 1
            binding.themeSwitch.setOnCheckedChangeListener { _, isChecked ->
                context?.let {
                    // The saved value is read back above, where only 1 counts as night.
                    it.putPrefInt("theme_changed", isChecked.toInt())
                }
                // After the flag is saved, the delay gives the switch time to update before the
                // main screen restarts in the new theme.
                binding.themeSwitch.postDelayed({
                    (activity as? MainActivity)?.navigateTo(0)
                }, 100)
            }
        }
    }

    /**
     * Re-applies all labels through bindTexts, using the same fixed language.
     */
    private fun refreshTexts() {
        bindTexts()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The language is fixed here for the view's lifetime. bindTexts, the initial radio check
        // and the revert in observeLanguage all use it.
        language = context.getContextLanguage()
        // The root is not attached to the container, because the fragment manager adds the
        // returned view itself.
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRadioButtons()
        refreshTexts()
    }

    companion object {
        /**
         * Builds the fragment with no arguments bundle. Everything it shows comes from preferences
         * and the context.
         */
        fun create(): SettingsFragment = SettingsFragment()
    }
}
