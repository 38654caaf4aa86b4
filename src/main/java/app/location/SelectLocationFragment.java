/*
 * Works in three steps across the fragment lifecycle. onCreate reads the arguments and loads this
 * level's items from the area service synchronously. onActivityCreated lists their names in the
 * same order. onListItemClick maps the tapped position back to items, copies the choice so far
 * with only this level's code replaced, and reports it to the host activity. items, level and
 * location are the state these steps share.
 */
package app.location;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.calsatro.factory.CalsatroFactoryKt;
import app.calsatro.model.AreaItem;
import app.jma.service.JmaAreaService;
import jp.co.valvolix.weathernow.location.SelectLocationData;

/**
 * One level of the location choice: the centres (level 1), the offices of the chosen centre (2),
 * its class10 areas (3) or their stations (4), from the area database. A tap hands the location
 * with that level's code filled in to the activity (OnLocationSelectedListener).
 * Arguments: "locationType" (the level) and "locationData" (the choice so far).
 */
public class SelectLocationFragment extends ListFragment {
    public interface OnLocationSelectedListener {
        void onLocationSelected(int level, SelectLocationData location);
    }

    private final List<AreaItem<?>> items = new ArrayList<>();
    private int level;
    private SelectLocationData location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing level reads as 1, and any level outside 1 to 3 loads stations. location must
        // be present at every level, even level 1, because onListItemClick copies it.
        level = getArguments().getInt("locationType", 1);
        location = getArguments().getParcelable("locationData");
        JmaAreaService areas = CalsatroFactoryKt.createAreaService(getActivity());
        switch (level) {
            case 1:
                items.addAll(areas.getCenters());
                break;
            case 2:
                items.addAll(areas.getOffices(location.getCenterCode()));
                break;
            case 3:
                items.addAll(areas.getClass10s(location.getOfficeCode()));
                break;
            default:
                items.addAll(areas.getPointCalsatroList(location.getClass10Code()));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> names = new ArrayList<>();
        // Names go in items order, so a list position is also the index into items.
        for (AreaItem<?> item : items) names.add(item.getName());
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object code = items.get(position).getCode();
        // Each cast matches the type its level loaded; the other codes are kept, e.g. at level 3
        // only the class10 code changes while the centre, office and station codes stay as they
        // were.
        SelectLocationData selected = location.copy(location.getId(),
                level == 1 ? (app.weather.model.AreaCode) code : location.getCenterCode(),
                level == 2 ? (app.weather.model.OfficeCode) code : location.getOfficeCode(),
                level == 3 ? (app.weather.model.Class10Code) code : location.getClass10Code(),
                level == 4 ? (app.weather.model.PointCode) code : location.getCalsatroCode());
        ((OnLocationSelectedListener) getActivity()).onLocationSelected(level, selected);
    }
}
