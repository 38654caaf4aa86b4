/*
 * Base preference fragment for widget style settings. onCreate loads an empty preference XML,
 * takes the style from the hosting ConfigStyleActivity and keeps the preference keyed "root"; the
 * two getters return these fields, which are null before onCreate.
 */
package app.widget.config;

import android.os.Bundle;

import jp.co.valvolix.preference.BasePreferenceFragment;
import android.preference.PreferenceScreen;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.style.ConfigStyleActivity;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;

/**
 * ウィジット設定を行う際のフラグメント
 */
public abstract class AppWidgetConfigFragment extends BasePreferenceFragment {
    public AppWidgetStyle style;
    public PreferenceScreen preferenceScreen;

    /**
     * ウィジットのスタイルを取得する。
     * @return ウィジットのスタイル
     */
    public final AppWidgetStyle getStyle() {
        return style;
    }

    /**
     * プリファレンス画面を取得する
     */
    public final PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // The XML has to be loaded before findPreference can find "root".
        addPreferencesFromResource(R.xml.empty_preference);

        // The cast throws ClassCastException unless the host activity is a ConfigStyleActivity.
        ConfigStyleActivity activity = (ConfigStyleActivity)getActivity();
        style = activity.getStyle();
        preferenceScreen = findPreference("root");
    }
}
