package com.syveLix.potatoesOnD1

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * The switches that MainActivity, Game, Car and Potatoes read from the default shared preferences.
 */
class Settings : MenuScreen() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so adding one here
        // would stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
    }

    /**
     * Switch keys come from the XML and must match what the readers ask for.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
        }
    }
}
