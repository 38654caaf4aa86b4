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

import app.calendar.holiday.data.db.HolidayDatabase;
import app.calsatro.model.Holiday;
import app.jma.service.JmaHolidayService;
import app.util.HolidayConfig;
import app.ui.widgets.ActionPopupMenu;
import app.ui.widgets.MenuItem2;

import e.b.c.a.p;
import e.b.c.a.q;

import m.b.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.valvolix.weathernow.R;

/**
 * 手動による休日設定
 */
public final class HolidayManuallySettings extends p implements
    q.a<List<Holiday>> {
    public HolidayConfig holidayStore;

    public HolidayListAdapter adapter;

    public Dialog dialog;

    /**
     * {@inheritDoc}
     */
    @Override
    public void k0(Bundle savedInstanceState) {
        super.k0(savedInstanceState);
        t1(true);
        M1(U(R.string.message_no_holiday));
        // Loader id 0 is the same id later restarted by addHoliday, deleteHoliday and the
        // delete-all dialog.
        holidayStore = HolidayConfig.getInstance(s());
        N1(adapter = new HolidayListAdapter(s()));
        O1(false);
        K1().setCacheColorHint(Color.TRANSPARENT);
        G().c(0, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void t0(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.preference_holiday_manually, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean E0(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        switch (id) {
        case R.id.menuitem_add:
            showAddDialog();
            return true;
        case R.id.menuitem_delete:
            showDeleteDialog();
            return true;
        }
        return false;
    } 

    /**
     * {@inheritDoc}
     */
    @Override
    public void G0() {
        super.G0();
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
    public void v0() {
        super.v0();
        adapter = null;
        holidayStore = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void L1(ListView l, View listItemView, final int position, long id) {
        final ActionPopupMenu actionPopupMenu = new ActionPopupMenu(listItemView);
        actionPopupMenu.addItem(new MenuItem2(R(R.string.btn_delete), M().getDrawable(
            2131165227), new View.OnClickListener() {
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
    public void j(e.b.c.b.c<List<Holiday>> loader, List<Holiday> holidays) {
        // The whole list is replaced on every load. addAll throws if the loader delivers null.
        adapter.holidays.clear();
        adapter.holidays.addAll(holidays);
        adapter.notifyDataSetChanged();
        if (g0()) {
            O1(true);
        } else {
            Q1(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public e.b.c.b.c<List<Holiday>> c(int id, Bundle args) {
        return new HolidayLoader(s());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void i(e.b.c.b.c<List<Holiday>> loader) {
        // Drops the adapter's references to the data of the loader being reset.
        adapter.holidays.clear();
    }

    public final void showAddDialog() {
        f_2 today = f_2.e0();
        // Kept in dialog so G0 can dismiss it if it is still showing.
        dialog = new DatePickerDialog(s(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                addHoliday(view, year, monthOfYear, dayOfMonth);
            }
        }, today.W(), today.U() - 1, today.Q());
        ((DatePickerDialog)dialog).setTitle(R.string.title_add_holiday);
        dialog.show();
    }

    private void addHoliday(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Any failure only shows a toast and skips the reload, so the list keeps what it showed
        // before.
        try {
            holidayStore.markHoliday(f_2.g0(year, monthOfYear + 1, dayOfMonth));
            Toast.makeText(s(), S(R.string.message_add_holiday_manually, year, (monthOfYear + 1), dayOfMonth), Toast.LENGTH_SHORT).show();
            G().e(0, null, this);
        } catch (Exception e) {
            Toast.makeText(s(), R.string.message_add_holiday_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showDeleteDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(s())
            .setTitle(R.string.title_notify_delete)
            .setMessage(R.string.message_delete_all_holidays)
            .setPositiveButton(R.string.btn_delete_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    holidayStore.clearCache();
                    // Restarting loader 0 reloads the list from the store after the change.
                    G().e(0, null, HolidayManuallySettings.this);
                    Toast.makeText(s(), R.string.message_deleted, Toast.LENGTH_SHORT).show();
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
        dialog = alertDialog;
        dialog.show();
    }

    private void deleteHoliday(int position, ActionPopupMenu menu, View anchor) {
        // position is the row index in the adapter's current list.
        Holiday holiday = adapter.getItem(position);
        holidayStore.setTime(holiday.getHolidayId());
        G().e(0, null, this);
        menu.dismiss();
    }

    /**
     * {@link HolidayManuallySettings} の基となるアダプタクラス
     */
    public static class HolidayListAdapter extends BaseAdapter {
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
            // A recycled row without a HolidayViewHolder tag gets a new holder.
            if (o == null || !(o instanceof HolidayViewHolder)) {
                holder = new HolidayViewHolder();
                holder.title = (TextView)view.findViewById(android.R.id.title);
                holder.summary = (TextView)view.findViewById(android.R.id.summary);
                view.setTag(holder);
            } else {
                holder = (HolidayViewHolder)o;
            }
            Holiday holiday = holidays.get(position);
            // Year, zero-padded month and day, and the weekday name in Japanese.
            holder.title.setText(holiday.getDate().x(
                m.b.a.v.b.i("yyyy年MM月dd日（E）", Locale.JAPAN)));
            // Summary is cleared so a reused row shows no leftover text.
            holder.summary.setText("");
            return view;
        }

        public static class HolidayViewHolder {
            public TextView title;

            public TextView summary;
        }
    }

    public static class HolidayLoader extends e.b.c.b.a<List<Holiday>> {
        public List<Holiday> loadedHolidays;

        public HolidayLoader(Context context) {
            super(context);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void r() {
            // A list already held is handed straight back through f without querying again; only
            // otherwise does h() run.
            if (loadedHolidays != null) {
                f(loadedHolidays);
                return;
            }
            h();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void f(List<Holiday> data) {
            // The delivered list is kept so a later r() can return it without reloading.
            this.loadedHolidays = data;
            super.f(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<Holiday> E() {
            JmaHolidayService holidayService = new JmaHolidayService(HolidayDatabase.Factory.create(i()));
            return holidayService.getAllAfterToday();
        }
    }
}
