/*
 * With the defaults, returning false from onPreferenceClick lets the platform go on with the
 * preference's own click handling, and returning true from onPreferenceChange lets the new value
 * be saved.
 */
package jp.co.valvolix.preference;

import android.preference.Preference;

/**
 * Takes a preference's clicks and its changes (Preference.setListener). A click is left to the
 * preference and a change is taken, unless the listener says otherwise.
 */
public interface PreferenceListener extends Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    @Override
    default boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    default boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
