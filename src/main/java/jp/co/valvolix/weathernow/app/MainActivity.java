/*
 * Main screen that shows one ScreenNavigator fragment at a time under a sliding sidebar menu, and
 * acts as the ActivityHost for those fragments. On a fresh start it loads the style XML into the
 * BitmapCacheFragment store, then picks the first screen from the launch action or the saved
 * preference. On restore it takes the type, the fragment and the sidebar selection back from the
 * Bundle and the fragment manager. Sidebar clicks go to switchView, which swaps or reuses the
 * fragment, while SETTINGS opens a separate activity. Between onStart and onStop a receiver
 * reloads the current screen on refresh broadcasts.
 */
package jp.co.valvolix.weathernow.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.widgets.ItemAdapter;
import app.shared.core.ui.widgets.SlidingMenu;
import app.weather.forecast.ActivityHost;
import app.weather.forecast.BitmapCacheFragment;
import app.weather.forecast.ChoiceBuilder;
import app.weather.forecast.EnvironmentFragment;
import app.weather.forecast.LocationFragment;
import app.weather.forecast.ScreenNavigator;
import app.style.FontColors;
import app.style.StyleXmlReader;
import app.util.BitmapLruCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.style.ApplicationStyle;

/**
 * メイン画面
 */

public final class MainActivity extends BaseActivity implements ActivityHost
{
    // Local data.
    public ScreenNavigator             viewController;
    /**
     * Type currently shown. switchView compares against it so choosing the same screen again does
     * nothing, and onSaveInstanceState writes it out.
     */
    public ScreenNavigator.ScreenType  viewType;
    public SlidingMenu                 slideMenu;
    public SidebarListView             sidebarView;
    public BaseAdapter                 sidebarAdapter;
    public RefreshReceiver             refreshReceiver;
    public Dialog                      dialog;
    public BitmapCacheFragment         store;

    /**
     * Adapter position of the highlighted sidebar row, -1 until a click. It is saved and restored
     * so getView can mark the row again after recreation.
     */
    public int selectedPosition = -1;

    public class RefreshReceiver extends BroadcastReceiver
    {
        public RefreshReceiver()
        {
        }

        /**
         * viewController is used without a null check, so it must be set whenever this receiver is
         * registered.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // View の更新
            viewController.reload();
        }
    }

    /**
     * 通常のサイドバーアイテム
     */
    public static class SidebarItem
    {
        public final int titleRes;
        public final int iconRes;
        /**
         * The screen passed to switchView when this row is clicked.
         */
        public final ScreenNavigator.ScreenType type;

        public SidebarItem(int titleRes, int iconRes, ScreenNavigator.ScreenType type)
        {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    /**
     * カテゴリータイトル
     */
    public static class CategoryItem
    {
        /**
         * Heading text only. Rows holding it are disabled by isEnabled and cannot be clicked.
         */
        public final String title;

        public CategoryItem(String title)
        {
            this.title = title;
        }
    }

    /**
     * サイドバーのアダプター
     */
    public class SidebarAdapter extends ItemAdapter<Object>
    {
        public SidebarAdapter(List<Object> items)
        {
            super(MainActivity.this, items);
        }

        /**
         * Inflates a fresh row on every call without reusing convertView, choosing the category or
         * item layout by the item's class.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Object item = getItem(position);
            View v;

            if (item instanceof CategoryItem) {
                v = getInflater().inflate(R.layout.sidebar_category, parent, false);
                ((TextView)v).setText(((CategoryItem)item).title);

            } else {
                v = getInflater().inflate(R.layout.sidebar_item, parent, false);
                SidebarItem si = (SidebarItem)item;
                ((TextView)v).setText(si.titleRes);
                ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(si.iconRes, 0, 0, 0);
            }

            v.setTag(R.id.sideBarActiveViewPosition, position);

            // 戻す必要があるもの
            if (position == selectedPosition) {
                // Rows are rebuilt on scroll and after restore, so the selected row must be handed
                // to the menu again as its active view.
                slideMenu.setActiveView(v, position);
            }
            return v;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Only SidebarItem rows are clickable, which lets itemClickListener cast without a
            // type check.
            return getItem(position) instanceof SidebarItem;
        }
    }

    /**
     * メニュークリック
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // The cast holds because isEnabled blocks clicks on CategoryItem rows.
            final SidebarItem si = (SidebarItem)parent.getItemAtPosition(position);
            switchView(si.type);
            // selectedPosition is updated whatever switchView did, including the SETTINGS case
            // where switchView only launches an activity.
            selectedPosition = position;

            slideMenu.setActiveView(v, position);
            slideMenu.closeMenu();
        }
    };

    /**
     * 指定アイテムのViewを 選択状態にする
     *
     * @param position
     */
    private void selectLocation(int position)
    {
        // Forwards the index chosen in the location popup to the current screen.
        viewController.setPage(position);
    }

    /**
     * 初回View
     *
     * @return viewType
     */
    public final ScreenNavigator.ScreenType getInitialViewType()
    {
        // When the preference is unset, the default is "calsatro". If fromName returns null,
        // switchView ignores it.
        return ScreenNavigator.ScreenType.fromName(
            getPrefs().getString("common.main.initial_screen-v2", "calsatro")
        );
    }

    /**
     * ロケーション Choice を表示する
     */
    public final void showLocationChoices(Object choices)
    {
        // Does nothing when the screen's content is null.
        if (choices != null) {
            ChoiceBuilder builder = new ChoiceBuilder(this);
            builder.anchorTo(R.id.menuitem_location);
            builder.setItemsAny(choices);
            // The picked index goes unchanged to selectLocation and from there to setPage.
            builder.setListener(position -> selectLocation(position));
            builder.show();
        }
    }

    /**
     * サイドメニューを選択時に、View を Switch する
     *
     * @param type  type
     *
     */
    public void switchView(ScreenNavigator.ScreenType type)
    {
        // Ignores a null type, such as an unknown preference name, and ignores the type already
        // shown.
        if (type == null || type == viewType)
            return;

        ScreenNavigator vc = null;

        switch (type)
        {
            case WEATHER:
            case CALSATRO:
                // An existing LocationFragment is reused when switching between WEATHER and
                // CALSATRO. Only switchTag is called on it, and the check at the end then returns
                // without a fragment transaction.
                if (viewController != null && viewController instanceof LocationFragment)
                    (vc = viewController).switchTag(type);
                else
                    vc = new LocationFragment(type);
                break;
            case ENVIRONMENT:
                vc = new EnvironmentFragment(type);
                break;
            case SETTINGS:
                // Settings opens through an action limited to this package. The method returns
                // before viewType changes, so the shown screen stays as it was.
                Intent intent = new Intent("noxi.weathernow.action.SETTINGS");
                intent.setPackage(getPackageName());
                startActivityForResult(intent, 1);
                return;
            default:
                // Any other type, such as the viewer types, is rejected with an exception.
                throw new IllegalArgumentException("Unknow type: " + type);
        }
        viewType = type;

        // Reached when the existing LocationFragment was only retagged.
        if (vc == viewController) return;

        // Removes the old fragment and adds the new one in one transaction. It uses the same tag
        // that onCreate looks up on restore.
        android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (viewController != null)
            trans.remove((Fragment) viewController);
        trans.add((Fragment)vc, "weathernow:view_controller");
        trans.commit();
        // Assigned straight after commit, which only schedules the transaction, so the fragment
        // may not be attached yet when callers reach it.
        viewController = vc;
    }

    // {@ ActivityHost
    @Override
    public FontColors getFontColors()
    {
        // Gets the store lazily. FontColors is built once and cached under main.basecolors, so
        // later calls reuse the same instance.
        if (store == null)
            store = BitmapCacheFragment.getOrCreate(this);
        FontColors colors = (FontColors) store.getValue("main.basecolors");
        if (colors == null) {
            colors = new FontColors(this);
            store.putValue("main.basecolors", colors);
        }
        return colors;
    }

    @Override
    public void putCacheValue(String key, Object o)
    {
        if (store == null)
            store = BitmapCacheFragment.getOrCreate(this);
        store.putValue(key, o);
    }

    @Override
    public Object getCacheValue(String key)
    {
        // Unlike the put and bitmap methods, reading never creates the store and returns null when
        // it is absent.
        return (store == null) ? null : store.getValue(key);
    }

    @Override
    public BitmapLruCache<String> getBitmapCache()
    {
        if (store == null)
            store = BitmapCacheFragment.getOrCreate(this);
        return store.getBitmapCache();
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // getActionBar returns null when the window has no action bar, so this needs a theme that
        // provides one.
        getActionBar().setTitle(title);
    }

    @Override
    public ApplicationStyle getApplicationStyle()
    {
        // Falls back to a new default style when there is no store or no cached style; that
        // default is not stored.
        if (store == null) return new ApplicationStyle();
        ApplicationStyle as = (ApplicationStyle)store.getValue("main.appstyle");
        return (as == null) ? new ApplicationStyle() : as;
    }

    @Override
    public boolean isActive() {
        return false;
    }
    // ActivityHost }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed()
    {
        // Back first closes an open or opening menu, and only otherwise falls through to the
        // default handling.
        int state = slideMenu.getMenuState();
        if (state == SlidingMenu.STATE_OPEN || state == SlidingMenu.STATE_OPENING) {
            slideMenu.closeMenu();
            return;
        }
        super.onBackPressed();
    }

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // BaseActivity.onCreate runs first and sets the theme and prefs that getInitialViewType
        // reads.
        super.onCreate(savedInstanceState);

        // Store 復帰・作成
        store = BitmapCacheFragment.getOrCreate(this);

        if (savedInstanceState == null) {
            // Store などの初期化
            File file = ApplicationStyle.getStyleXmlFile(this, false);
            ApplicationStyle appStyle = null;
            // Without a style file, a default ApplicationStyle is stored instead.
            if (file.exists()) {
                StyleXmlReader reader = null;
                try {
                    reader = new StyleXmlReader(file);
                    int type = reader.parseStyle();
                    // The parsed style is used only when bit 0x40 is set in the parse result. Any
                    // parse error is swallowed and leaves the default.
                    if ((type & 0x40) != 0)
                        appStyle = (ApplicationStyle) reader.getStyle().parse();
                } catch (Exception e) {
                    // ignore
                } finally {
                    if (reader != null) {
                        try {
                            // A close failure is ignored, and a style already read is kept.
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // The style is stored before switchView, so the first screen already sees it through
            // getApplicationStyle.
            store.putValue("main.appstyle", (appStyle != null) ? appStyle : new ApplicationStyle());

            // 初期 View の設定
            String action = null;
            Intent intent = getIntent();
            if (intent != null)
                action = intent.getAction();
            ScreenNavigator.ScreenType v;
            // MAIN or no action uses the saved preference, and so does any unrecognised action.
            // The three view actions force a screen; for example, VIEW_WEATHER opens WEATHER even
            // if the preference names calsatro.
            if (action != null && !Intent.ACTION_MAIN.equals(action)) {
                if ("noxi.weathernow.action.VIEW_CALSATRO".equals(action))
                    v = ScreenNavigator.ScreenType.CALSATRO;
                else if ("noxi.weathernow.action.VIEW_WEATHER".equals(action))
                    v = ScreenNavigator.ScreenType.WEATHER;
                else if ("noxi.weathernow.action.VIEW_ENVIRONMENT".equals(action))
                    v = ScreenNavigator.ScreenType.ENVIRONMENT;
                else
                    v = getInitialViewType();
            } else {
                v = getInitialViewType();
            }
            switchView(v);

        } else {
            // Reads the type name written by onSaveInstanceState; if none was saved, the
            // preference decides.
            String value = savedInstanceState.getString("weathernow:view_controller");
            viewType = (value == null) ? getInitialViewType() : ScreenNavigator.ScreenType.fromName(value);
            // The restored fragment is found by the tag used in switchView; no new transaction is
            // made here.
            viewController = (ScreenNavigator)getSupportFragmentManager().findFragmentByTag("weathernow:view_controller");
            // Bundle.getInt gives 0 if the key is missing.
            selectedPosition = savedInstanceState.getInt("weathernow:sidebar.position");
        }

        // Slide Menu の作成
        slideMenu = new SlidingMenu(this, 1, 1);
        // The content layout is installed through the sliding menu rather than setContentView, on
        // both the fresh and the restored path.
        slideMenu.setContent(R.layout.main_activity);

        // Sidebar メニューを作成
        List<Object> list = new ArrayList<>();
        // Position 0 is the heading, so the four screen rows are positions 1 to 4, the only values
        // a click can store in selectedPosition.
        list.add(new CategoryItem("View"));
        list.add(new SidebarItem(R.string.nav_title_calsatro, R.drawable.ic_nav_calsatro, ScreenNavigator.ScreenType.CALSATRO));
        list.add(new SidebarItem(R.string.nav_title_weather, R.drawable.ic_nav_weather, ScreenNavigator.ScreenType.WEATHER));
        list.add(new SidebarItem(R.string.nav_title_environment, R.drawable.ic_nav_environment, ScreenNavigator.ScreenType.ENVIRONMENT));
        list.add(new SidebarItem(R.string.nav_title_settings, R.drawable.ic_nav_settings, ScreenNavigator.ScreenType.SETTINGS));

        sidebarView = new SidebarListView(this);
        sidebarView.setCacheColorHint(0);
        sidebarView.setDivider(new ColorDrawable(getResources().getColor(R.color.sidebar_divider)));
        // One dp rounded to whole pixels: density 1.5 gives 2 px, and 0.75 gives 1 px.
        sidebarView.setDividerHeight((int)(getResources().getDisplayMetrics().density+ 0.5f));
        sidebarAdapter = new SidebarAdapter(list);
        sidebarView.setAdapter(sidebarAdapter);
        sidebarView.setOnItemClickListener(itemClickListener);
        sidebarView.setOnScrollChangedListener(new SidebarListView.OnScrollChangedListener() {
            @Override
            public void onScrolled()
            {
                // Redraws the menu container on every list scroll, using SidebarListView's
                // callback.
                slideMenu.getMenuView().invalidate();
            }
        });
        slideMenu.setMenu(sidebarView);
    }

    /**
     * @see Activity#onCreateOptionsMenu(Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.mainview_items, menu);

        // Returns true whatever super returns, so the inflated items are shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void
    onDestroy()
    {
        super.onDestroy();
        // Drops references to views, the store and the current screen once the activity is
        // destroyed.
        viewController = null;
        viewType = null;
        store = null;
        sidebarAdapter = null;
        slideMenu = null;
        sidebarView = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The hardware menu key toggles the sidebar and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slideMenu.toggleMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.menuitem_refresh:
                // refresh here and getContent below both need a screen to be set in
                // viewController.
                viewController.refresh();
                return true;
            case R.id.menuitem_navigation:
                slideMenu.toggleMenu();
                return true;
            case R.id.menuitem_location:
                showLocationChoices(viewController.getContent());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so slideMenu already exists when its state is restored.
        slideMenu.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Guarded because switchView can leave viewType null. onCreate then falls back to the
        // preference on restore.
        if (viewType != null)
            outState.putString("weathernow:view_controller", viewType.toString());
        outState.putParcelable("sidebar.layout_state", slideMenu.saveState());
        outState.putInt("weathernow:sidebar.position", selectedPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Registered on each onStart and removed in onStop, so reloads happen only between those
        // two calls.
        IntentFilter filter = new IntentFilter();
        filter.addAction("noxi.weathernow.action.REFRESH_COMPLETED");
        filter.addAction("noxi.weathernow.action.APP_REFRESH_COMPLETED");
        refreshReceiver = new RefreshReceiver();
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        unregisterReceiver(refreshReceiver);
        refreshReceiver = null;

        // A dialog still showing is dismissed and dropped when the activity stops.
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

}
