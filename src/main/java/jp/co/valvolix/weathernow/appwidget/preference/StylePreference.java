/*
 * Shows which style an app widget uses and opens a style picker for it. updateStyle resolves
 * data's style id: a null id, or one not found in DatabaseStyleRepository, is reset to the default
 * id with a fresh StyleData. The summary then shows the style name or a fixed default text.
 * onClick starts the picker for result with request code 2, passing the current id and category.
 * onEvent reruns updateStyle.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.content.Intent;
import android.support.v4.app.Fragment;

import app.style.DatabaseStyleRepository;
import app.widget.event.EventListener;

import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.co.valvolix.weathernow.style.StyleData;

public final class StylePreference
        extends Preference implements EventListener {
    public StyleData style;

    public AppWidgetData data;

    public final Fragment fragment;

    public StylePreference(Fragment fragment, AppWidgetData data) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.data = data;

        setTitle(R.string.pref_appwidget_style);
        setKey("appwidget.config.style");
        setOrder(1);

        updateStyle();
    }

    public final void updateStyle() {
        if (data.getStyleId() == null) {
            // Writing the default id back means later reads, including the id that onClick sends,
            // are not null.
            data.setStyleId("DefaultStyleId");
            style = new StyleData();
        } else if (data.getStyleId().equals("DefaultStyleId")) {
            style = new StyleData();
        } else {
            DatabaseStyleRepository repository = DatabaseStyleRepository.getInstance(getContext());
            style = repository.findByDefineId(data.getStyleId());
            // Fall back to the default style when the stored one no longer exists
            if (style == null) {
                style = new StyleData();
                data.setStyleId("DefaultStyleId");
            }
        }

        // A style without a name shows the fixed default text.
        if (style.getStyleName() == null) {
            setSummary("標準スタイル");
        } else {
            setSummary(style.getStyleName());
        }
    }

    @Override
    public void onClick() {
        Intent intent = new Intent("noxi.weathernow.action.PICK_STYLE");
        intent.putExtra("noxi.weathernow.extra.STYLE_ID", data.getStyleId());
        intent.putExtra("noxi.weathernow.extra.STYLE_TYPE", data.getCategory().getValue());
        fragment.startActivityForResult(intent, 2);
    }

    @Override
    public void onEvent(String key, Object arg) {
        updateStyle();
    }
}
