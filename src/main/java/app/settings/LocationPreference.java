package app.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import jp.valvolix.weathernow.location.model.LocationData;

/**
 * One saved location in the locations screen: its area and station names, marked when it is the
 * chosen one.
 */
public class LocationPreference extends Preference {
    private LocationData location;
    private boolean selected;
    private View itemView;

    public LocationPreference(Context context, LocationData location) {
        this(context, location, false);
    }

    public LocationPreference(Context context, LocationData location, boolean selected) {
        super(context);
        this.selected = selected;
        setLocation(location);
    }

    public LocationData getLocation() {
        return location;
    }

    public void setLocation(LocationData location) {
        this.location = location;
        setTitle(location.getLocationName());
        setSummary(location.getCalsatroName());
        setOrder(location.getId() == -100 ? 0 : location.getId());
    }

    public int getLocationId() {
        return location.getId();
    }

    /** The row this preference shows in, for anchoring its menu. */
    public View getItemView() {
        return itemView;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        itemView = view;
        view.setActivated(selected);
        view.setBackgroundColor(selected ? 0x40808080 : 0);
    }
}
