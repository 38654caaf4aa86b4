/*
 * Hosts style-selection pages in a ViewPager whose adapter is supplied by the subclass. onCreate
 * fetches the bitmap cache fragment before it builds the adapter, so pages can call getIconSource
 * and share one icon cache. refresh passes the request on to each page that implements
 * StyleSource. An options item opens a dialog that shows style information in a WebView.
 */
package app.style.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import android.support.v4.app.DialogFragment;

import app.util.AppServer;
import app.util.BitmapLruCache;
import app.weather.forecast.BitmapCacheFragment;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.app.BaseActivity;

/**
 * Style selection
 */
public abstract class StyleSelectActivity
        extends				BaseActivity
        implements			IconSourceProvider {

    /**
     * Created in onCreate and cleared in onDestroy. refresh reads its fragments list, so refresh
     * needs an adapter in place.
     */
    public StylePagerAdapter pagerAdapter;
    public ViewPager pager;

    public final StylePagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public final ViewPager getPager() {
        return pager;
    }

    @Override
    public void refresh() {
        // Pages that do not implement StyleSource are skipped.
        int count = pagerAdapter.fragments.size();
        for (int i = 0; i < count; i++) {
            Fragment f = pagerAdapter.fragments.get(i);
            if (f instanceof StyleSource) {
                ((StyleSource) f).refresh();
            }
        }
    }

    public BitmapCacheFragment bitmapCacheFragment;

    /**
     * Valid only between onCreate and onDestroy; bitmapCacheFragment is null outside that window.
     */
    @Override
    public BitmapLruCache<String> getIconSource() {
        return bitmapCacheFragment.getBitmapCache();
    }

    /**
     * Called once per onCreate, after bitmapCacheFragment is set.
     */
    public abstract StylePagerAdapter createPagerAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.style_activity);

        // This must come before the adapter is created and set: page fragments call getIconSource,
        // which dereferences this field.
        bitmapCacheFragment = BitmapCacheFragment.getOrCreate(this);

        pagerAdapter = createPagerAdapter();
        pager = findViewById(R.id.pager);

        pager.setPageMargin(getResources()
                .getDimensionPixelSize(R.dimen.viewpager_page_margin));
        pager.setPageMarginDrawable(R.color.holo_blue_light);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.selectstyle_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared after super.onDestroy, so a later getIconSource call would throw
        // NullPointerException.
        bitmapCacheFragment = null;

        pagerAdapter = null;
        pager = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_style_info) {
            AboutStyleDialog dialog = new AboutStyleDialog();
            dialog.show(getSupportFragmentManager(), "weathernow:style.info");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static class AboutStyleDialog extends DialogFragment {

        public WebView webView;

        // ctor
        public AboutStyleDialog() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A new WebView is made for each dialog, full width and as tall as its content.
            webView = new WebView(getActivity());
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.loadUrl(AppServer.url("http://styles.example/style/aboutStyle.html"));

            // The OK button has no listener; AlertDialog buttons dismiss the dialog on click.
            return new AlertDialog.Builder(getActivity())
                    .setView(webView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Passing true also removes the WebView's disk cache files before the reference is
            // dropped.
            webView.clearCache(true);
            webView = null;
        }


    }
}
