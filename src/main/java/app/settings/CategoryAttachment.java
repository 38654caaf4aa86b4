package app.settings;

import android.preference.Preference;
import android.preference.PreferenceGroup;

/**
 * A preference and the group it is shown in: settings screens attach and detach it as their
 * rules change, keeping it (and its state) while it is hidden.
 */
public class CategoryAttachment {
    private final Preference preference;
    private PreferenceGroup group;

    public CategoryAttachment(Preference preference) {
        this.preference = preference;
    }

    /** Attaches the preference to the group at once. */
    public CategoryAttachment(Preference preference, PreferenceGroup group) {
        this(preference);
        attach(group);
    }

    public Preference getPreference() {
        return preference;
    }

    public boolean isAttached() {
        return group != null;
    }

    public void attach(PreferenceGroup group) {
        detach();
        this.group = group;
        group.addPreference(preference);
    }

    public void detach() {
        if (group != null) {
            group.removePreference(preference);
            group = null;
        }
    }
}
