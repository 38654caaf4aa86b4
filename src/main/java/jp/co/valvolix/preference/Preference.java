/*
 * Passes its three constructors straight to the platform Preference and adds setListener, which
 * registers one PreferenceListener as both the click listener and the change listener.
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's preference base: the platform's android.preference.Preference does the work; a
 * PreferenceListener takes both its clicks and its changes.
 */
public class Preference extends android.preference.Preference {
    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preference(Context context) {
        super(context);
    }

    public void setListener(PreferenceListener listener) {
        // Each setter replaces what was there before, so setListener drops any listener set
        // earlier.
        setOnPreferenceClickListener(listener);
        setOnPreferenceChangeListener(listener);
    }
}
