/*
 * Lists holidays set by hand and lets the user add one through a date picker, act on a single row
 * through a popup, or clear the store after confirming. The list comes from HolidayLoader, whose
 * result onLoadFinished copies into HolidayListAdapter. Each edit writes through the HolidayConfig
 * store and then restarts loader 0, so the list is re-queried instead of being patched in place.
 * The one dialog field holds whichever add or delete-all dialog was shown last, so onPause can
 * dismiss it.
 */
package jp.co.valvolix.weathernow.preference;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.calsatro.dao.WeatherRepositories;
import app.calsatro.model.Holiday;
import app.jma.service.JmaHolidayService;
import app.util.HolidayConfig;
import app.ui.widgets.ActionPopupMenu;
import app.ui.widgets.PopupMenuItem;

import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.valvolix.weathernow.R;

/**
 * 手動による休日設定
 */
public final class HolidayManuallySettings extends ListFragment implements
    LoaderManager.LoaderCallbacks<List<Holiday>> {
    /**
     * Fetched in onActivityCreated. The add, row-delete and delete-all paths all write through it.
     */
    public HolidayConfig holidayStore;

    /**
     * Its list is replaced only by the loader callbacks.
     */
    public HolidayListAdapter adapter;

    /**
     * onPause dismisses and clears it, so a dialog never outlives the visible fragment.
     */
    public Dialog dialog;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setEmptyText(getText(R.string.message_no_holiday));
        holidayStore = HolidayConfig.getInstance(getActivity());
        setListAdapter(adapter = new HolidayListAdapter(getActivity()));
        // Shows the progress indicator until the first onLoadFinished reveals the list.
        setListShown(false);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // Id 0 reuses an existing loader if one is alive, otherwise onCreateLoader makes one.
        // Every later reload restarts this same id.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.preference_holiday_manually, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        switch (id) {
        case R.id.menuitem_add:
            showAddDialog();
            return true;
        case R.id.menuitem_delete:
            showDeleteDialog();
            return true;
        }
        // Unknown menu ids return false so that other handlers can take them.
        return false;
    } 

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        holidayStore = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView l, View listItemView, final int position, long id) {
        // Each click builds a new popup anchored to the clicked row with a single delete item. The
        // final position is captured so the callback acts on the row that was clicked.
        final ActionPopupMenu actionPopupMenu = new ActionPopupMenu(listItemView);
        actionPopupMenu.addItem(new PopupMenuItem(getString(R.string.btn_delete), getResources().getDrawable(
            R.drawable.ic_menu_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteHoliday(position, actionPopupMenu, v);
            }
        }));
        actionPopupMenu.showAt();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<Holiday>> loader, List<Holiday> holidays) {
        // The list is cleared before the new holidays are added, so a reload replaces the rows
        // rather than appending duplicates. The delivered list must not be null, because addAll
        // throws on null.
        adapter.holidays.clear();
        adapter.holidays.addAll(holidays);
        adapter.notifyDataSetChanged();
        // The reveal is animated only when the fragment is resumed; for example, a load that
        // finishes before resume appears without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public android.support.v4.content.Loader<List<Holiday>> onCreateLoader(int id, Bundle args) {
        // restartLoader discards the old loader, so each reload gets a new HolidayLoader with no
        // cached list and queries again.
        return new HolidayLoader(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<Holiday>> loader) {
        // Dropping the rows on reset keeps the adapter from holding holidays taken from a loader
        // that no longer exists.
        adapter.holidays.clear();
    }

    public final void showAddDialog() {
        // DatePickerDialog months are zero-based, so today's month value is reduced by one: March
        // (3) is passed as 2.
        LocalDate today = LocalDate.now();
        // Kept in dialog so onPause can dismiss it if it is still showing.
        dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                addHoliday(view, year, monthOfYear, dayOfMonth);
            }
        }, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        dialog.setTitle(R.string.title_add_holiday);
        dialog.show();
    }

    private void addHoliday(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        try {
            // The month is converted back by adding one, so 2 becomes March. Any exception in this
            // block shows the failure toast instead, and the loader is not restarted.
            holidayStore.markHoliday(LocalDate.of(year, monthOfYear + 1, dayOfMonth));
            Toast.makeText(getActivity(), getString(R.string.message_add_holiday_manually, year, (monthOfYear + 1), dayOfMonth), Toast.LENGTH_SHORT).show();
            getLoaderManager().restartLoader(0, null, this);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.message_add_holiday_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showDeleteDialog() {
        dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.title_notify_delete)
            .setMessage(R.string.message_delete_all_holidays)
            .setPositiveButton(R.string.btn_delete_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The store is cleared first and the loader restarted afterwards, so the
                    // reload reads the store after the change.
                    holidayStore.clearCache();
                    getLoaderManager().restartLoader(0, null, HolidayManuallySettings.this);
                    Toast.makeText(getActivity(), R.string.message_deleted, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.btn_delete_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();
        dialog.show();
    }

    private void deleteHoliday(int position, ActionPopupMenu menu, View anchor) {
        // The holiday is taken from the adapter's current list at the clicked position, and its id
        // is passed to the store before the list reloads. The popup is then dismissed.
        Holiday holiday = adapter.getItem(position);
        holidayStore.setTime(holiday.getId());
        getLoaderManager().restartLoader(0, null, this);
        menu.dismiss();
    }

    /**
     * {@link HolidayManuallySettings} の基となるアダプタクラス
     */
    public static class HolidayListAdapter extends BaseAdapter {
        /**
         * The loader callbacks are the only code that changes this list.
         */
        public final List<Holiday> holidays = new ArrayList<Holiday>();

        public final LayoutInflater inflater;

        /**
         * インスタンスを生成します。
         */
        public HolidayListAdapter(Context context) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Holiday getItem(int position) {
            return holidays.get(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return holidays.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.preference_holo, parent, false);
            }
            Object o = view.getTag();
            final HolidayViewHolder holder;
            // A recycled view without a HolidayViewHolder tag gets a new holder, so a view
            // inflated elsewhere from the same layout still works.
            if (o == null || !(o instanceof HolidayViewHolder)) {
                holder = new HolidayViewHolder();
                holder.title = (TextView)view.findViewById(android.R.id.title);
                holder.summary = (TextView)view.findViewById(android.R.id.summary);
                view.setTag(holder);
            } else {
                holder = (HolidayViewHolder)o;
            }
            Holiday holiday = holidays.get(position);
            // The pattern gives the year, a two-digit month and day with Japanese units, and the
            // short Japanese day-of-week name in full-width parentheses.
            holder.title.setText(holiday.getDate().format(
                DateTimeFormatter.ofPattern("yyyy年MM月dd日（E）", Locale.JAPAN)));
            // The summary is blanked so that a recycled row never shows old text.
            holder.summary.setText("");
            return view;
        }

        public static class HolidayViewHolder {
            public TextView title;

            public TextView summary;
        }
    }

    /**
     * Runs JmaHolidayService.getAllAfterToday on a background thread and keeps the last delivered
     * list for reuse.
     */
    public static class HolidayLoader extends android.support.v4.content.AsyncTaskLoader<List<Holiday>> {
        public List<Holiday> loadedHolidays;

        public HolidayLoader(Context context) {
            super(context);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStartLoading() {
            // A list already held is handed straight back through deliverResult without querying
            // again; only otherwise does forceLoad() run.
            if (loadedHolidays != null) {
                deliverResult(loadedHolidays);
                return;
            }
            forceLoad();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void deliverResult(List<Holiday> data) {
            // The delivered list is kept so a later onStartLoading() can return it without
            // reloading.
            this.loadedHolidays = data;
            super.deliverResult(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<Holiday> loadInBackground() {
            // A new service over the repository factory is built on each load.
            JmaHolidayService holidayService = new JmaHolidayService(WeatherRepositories.Factory.getInstance(getContext()));
            return holidayService.getAllAfterToday();
        }
    }
}
