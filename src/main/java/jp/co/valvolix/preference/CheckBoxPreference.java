/*
 * Extends TwoStatePreference with a check box widget layout, and on each bind copies isChecked
 * into that box and refreshes the summary view.
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import jp.co.valvolix.weathernow.R;

/**
 * A two-state preference shown with a check box.
 */
public class CheckBoxPreference extends TwoStatePreference {
    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_checkbox);
    }

    public CheckBoxPreference(Context context) {
        // Null attrs, for a preference built in code rather than from XML.
        this(context, null);
    }

    public void setSummaryOn(int summaryResId) {
        setOnSummary(summaryResId);
    }

    public void setSummaryOff(int summaryResId) {
        setOffSummary(summaryResId);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkbox = view.findViewById(android.R.id.checkbox);
        // instanceof also fails on null, so a layout without a Checkable android.R.id.checkbox is
        // left alone.
        if (checkbox instanceof Checkable) {
            ((Checkable) checkbox).setChecked(isChecked());
        }
        updateSummaryView(view);
    }
}
