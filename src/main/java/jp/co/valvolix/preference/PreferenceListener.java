package jp.co.valvolix.preference;

/**
 * Takes a preference's clicks and its changes (Preference.setListener).
 */
public interface PreferenceListener extends android.preference.Preference.OnPreferenceClickListener,
        android.preference.Preference.OnPreferenceChangeListener {
}
