package app.ui.util

import androidx.annotation.StringRes
import androidx.preference.PreferenceManager
import org.elmeno.elmeno.MyApp

/** Saves a string in the default preferences, under the key that a string resource holds. */
object PreferenceSaver {
    fun save(@StringRes keyId: Int, value: String) {
        val context = MyApp.appContext
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(keyId), value).apply()
    }
}
