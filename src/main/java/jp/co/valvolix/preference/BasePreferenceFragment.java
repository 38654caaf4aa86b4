/*
 * onCreate builds the PreferenceManager and then calls the onCreatePreferences hook, where a
 * subclass can call addPreferencesFromResource. That call stores the inflated screen but cannot
 * bind it yet, because no view exists. onCreateView inflates the list layout. onActivityCreated
 * then binds the stored screen to its ListView and fires onPreferencesShown once per fragment
 * instance. A screen set after the view exists is bound at once by setPreferenceScreen.
 */
package jp.co.valvolix.preference;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.valvolix.weathernow.R;

/**
 * A settings screen as a support Fragment: the platform's PreferenceManager inflates the
 * preference XML and its PreferenceScreen shows in this fragment's list. onCreatePreferences is the
 * hook where a screen adds its preferences, onPreferencesShown runs once after the list first shows.
 */
public abstract class BasePreferenceFragment extends Fragment {
    private PreferenceManager preferenceManager;
    private android.preference.PreferenceScreen preferenceScreen;
    /**
     * Not saved in the Bundle: it stops a repeat when the view is rebuilt on this instance, but a
     * recreated fragment runs onPreferencesShown again.
     */
    private boolean shown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the hook, so that addPreferencesFromResource called inside
        // onCreatePreferences has a manager to inflate with.
        preferenceManager = new PreferenceManager(getActivity(), 100);
        onCreatePreferences(savedInstanceState);
    }

    /** Adds the screen's preferences. */
    public void onCreatePreferences(Bundle savedInstanceState) {
    }

    /** Runs once, after the preferences first show. */
    public void onPreferencesShown() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
        if (!shown) {
            shown = true;
            onPreferencesShown();
        }
    }

    private void bindPreferences() {
        final android.preference.PreferenceScreen screen = getPreferenceScreen();
        final View view = getView();
        if (screen != null && view != null) {
            // The layout must hold a ListView with id android.R.id.list, or this line fails.
            ListView list = (ListView) view.findViewById(android.R.id.list);
            list.setEmptyView(view.findViewById(android.R.id.empty));
            screen.bind(list);
        }
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public android.preference.PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public void setPreferenceScreen(android.preference.PreferenceScreen screen) {
        preferenceScreen = screen;
        if (getView() != null) {
            bindPreferences();
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        // The current screen, which is null on the first call, goes in as the root to inflate
        // into.
        setPreferenceScreen(preferenceManager.inflateFromResource(getActivity(), preferencesResId,
                getPreferenceScreen()));
    }

    @SuppressWarnings("unchecked")
    public <T extends android.preference.Preference> T findPreference(CharSequence key) {
        return preferenceScreen == null ? null : (T) preferenceScreen.findPreference(key);
    }
}
