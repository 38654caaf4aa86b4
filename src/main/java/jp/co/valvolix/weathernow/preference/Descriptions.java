/*
 * Shows two reference lists, weather icons and glossary entries, as the two pages of a ViewPager
 * that is kept in step with a two-tab TabHost. The instance is retained, so the bitmap cache and
 * icon loader built in onCreate outlive view recreation and are released only in onDestroy.
 * onCreateView inflates the layout and creates both ListViews without attaching them.
 * onActivityCreated then wires the tabs, the pager and the list adapters, and
 * DescriptionPagerAdapter adds each list to the pager when its page is first requested.
 * onDestroyView drops every view reference so the next onCreateView starts fresh.
 */
package jp.co.valvolix.weathernow.preference;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import app.util.BitmapLruCache;
import app.weather.forecast.WeatherIconLoader;
import app.ui.widgets.ContextTabFactory;

import android.support.v4.view.PagerAdapter;

import jp.co.valvolix.weathernow.R;

/**
 * 説明フラグメント
 */
public final class Descriptions extends Fragment implements TabHost.OnTabChangeListener {
    /**
     * Layout views from onCreateView; onDestroyView clears these fields again.
     */
    public TabHost tabHost;

    /**
     * Both tabs take their content from this one factory, which onActivityCreated builds from the
     * activity.
     */
    public TabHost.TabContentFactory tabContentFactory;

    /**
     * Page 0 holds iconList and page 1 holds glossaryList; tab index and page index are kept
     * equal.
     */
    public ViewPager pager;

    /**
     * Created in code rather than taken from the layout, and added to the pager only when
     * instantiateItem first asks for page 0.
     */
    public ListView iconList;

    /**
     * Created in code like iconList, and added to the pager for page 1.
     */
    public ListView glossaryList;

    /**
     * Owned by this fragment and shared with iconLoader. Because the instance is retained, it
     * lives from onCreate to onDestroy across configuration changes.
     */
    public BitmapLruCache<String> imageCache;

    /**
     * Reads and writes bitmaps through imageCache. It is closed in onDestroy, and every
     * WeatherIconAdapter built in onActivityCreated holds this same instance.
     */
    public WeatherIconLoader iconLoader;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter built below keeps the iconLoader reference as it is now, so onCreate has to
        // have set it before this runs.
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        tabContentFactory = new ContextTabFactory(activity);
        // A TabHost found by id must have setup() called before addTab, or adding tabs fails.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("icon").setIndicator("アイコン説明")
            .setContent(tabContentFactory));
        tabHost.addTab(tabHost.newTabSpec("glossary").setIndicator("用語解説").setContent(
            tabContentFactory));
        // Once registered, a tab press reaches onTabChanged, which moves the pager to the matching
        // page.
        tabHost.setOnTabChangedListener(this);
        // ViewPager
        pager.setAdapter(new DescriptionPagerAdapter());
        // Swiping to a page selects the tab with the same index. TabHost then calls onTabChanged,
        // which asks the pager for the page it is already showing, so the two listeners do not
        // loop.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);
            }
        });
        // iconList is page 0, which pairs with the "icon" tab at index 0, so it gets the icon
        // adapter; glossaryList takes the glossary adapter for page 1.
        iconList.setAdapter(new WeatherIconAdapter(activity, iconLoader));
        glossaryList.setAdapter(new GlossaryAdapter(activity));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabChanged(String tabId) {
        // Any tab id other than "icon" maps to page 1, so "glossary" gives 1.
        pager.setCurrentItem("icon".equals(tabId) ? 0 : 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance means onCreate and onDestroy run once for its lifetime while the
        // views are rebuilt, which is why the cache is built here and not in onCreateView.
        setRetainInstance(true);
        Context context = getActivity();
        int memoryClass = ((ActivityManager)context
            .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The cache gets a quarter of the app's memory class in bytes: a memory class of 64 gives
        // 1024 * 1024 * 64 / 4 = 16,777,216 bytes.
        imageCache = BitmapLruCache.create(1024 * 1024 * memoryClass / 4);
        iconLoader = new WeatherIconLoader(context, imageCache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has nowhere to show, so no views are created and the view
        // fields stay null.
        if (container == null) {
            return null;
        }
        // The view is not attached here because the fragment manager adds the returned root
        // itself.
        View root = inflater.inflate(R.layout.description_fragment, container, false);
        tabHost = (TabHost)root.findViewById(android.R.id.tabhost);
        pager = (ViewPager)root.findViewById(R.id.pager);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.viewpager_page_margin));
        pager.setPageMarginDrawable(R.color.viewpager_page_margin);
        // Both lists share one params object so that each fills its pager page.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        iconList = new ListView(getActivity());
        // Ids 16 and 32 are what DescriptionPagerAdapter.instantiateItem looks up, so they must match
        // there and not clash with other ids inside the pager.
        iconList.setId(16);
        iconList.setDrawSelectorOnTop(false);
        iconList.setLayoutParams(params);
        // A transparent cache color hint stops the list from painting a solid background while it
        // scrolls over the page.
        iconList.setCacheColorHint(Color.TRANSPARENT);
        glossaryList = new ListView(getActivity());
        glossaryList.setId(32);
        glossaryList.setDrawSelectorOnTop(false);
        glossaryList.setLayoutParams(params);
        glossaryList.setCacheColorHint(Color.TRANSPARENT);
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iconLoader != null) {
            try {
                iconLoader.close();
            } catch (Exception e) {
                // 閉じる際のエラーは無視する
            }
        }
        if (imageCache != null) {
            // Emptying the cache releases the bitmaps it holds before the references are dropped.
            imageCache.evictAll();
        }
        // Nulling both lets a later onCreate build a fresh cache and loader.
        iconLoader = null;
        imageCache = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        tabHost = null;
        tabContentFactory = null;
        // Removing the pages detaches both lists, so a later onCreateView can add new lists to a new
        // pager. pager and both lists must be non-null here.
        pager.removeAllViews();
        pager = null;
        iconList.setAdapter(null);
        iconList = null;
        glossaryList.setAdapter(null);
        glossaryList = null;
        super.onDestroyView();
    }

    /**
     * These static accessors return the fragment's current lists and tab host, which are null
     * before onCreateView and after onDestroyView. The pager adapter reads the lists through them.
     */
    public static TabHost getTabHost(Descriptions fragment) {
        return fragment.tabHost;
    }

    public static ListView getIconList(Descriptions fragment) {
        return fragment.iconList;
    }

    public static ListView getGlossaryList(Descriptions fragment) {
        return fragment.glossaryList;
    }

    /**
     * 用語解説用
     */
    public static class GlossaryAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public final String[] titles;

        public final String[] contents;

        public final int count;

        /**
         * インスタンスを生成します。
         */
        public GlossaryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.titles = context.getResources().getStringArray(R.array.glossary_title);
            this.contents = context.getResources().getStringArray(R.array.glossary_contents);
            this.count = titles.length;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return count;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            // No item object is exposed; rows are built straight from the arrays by position.
            return null;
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
        public View getView(final int position, View view, ViewGroup parent) {
            final GlossaryViewHolder holder;
            // A newly inflated row caches its two TextViews in a holder stored as the view's tag,
            // and a recycled row reuses that tag instead of searching again.
            if (view == null) {
                view = inflater.inflate(R.layout.grossary_item, parent, false);
                holder = new GlossaryViewHolder();
                holder.title = (TextView)view.findViewById(android.R.id.title);
                holder.content = (TextView)view.findViewById(android.R.id.content);
                view.setTag(holder);
            } else {
                holder = (GlossaryViewHolder)view.getTag();
            }
            holder.title.setText(titles[position]);
            holder.content.setText(contents[position]);
            return view;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so the list is display only and rows neither highlight nor
            // take clicks.
            return false;
        }

        public static class GlossaryViewHolder {
            public TextView title;

            public TextView content;
        }
    }

    /**
     * アイコン説明用
     */
    public static class WeatherIconAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public final String[] iconNames;

        public final int count;

        public final WeatherIconLoader iconLoader;

        /**
         * インスタンスを生成します。
         */
        public WeatherIconAdapter(Context context, WeatherIconLoader iconLoader) {
            this.inflater = LayoutInflater.from(context);
            this.iconNames = context.getResources().getStringArray(R.array.weathericon_names);
            this.count = iconNames.length;
            this.iconLoader = iconLoader;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return count;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            return null;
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
        public View getView(final int position, View view, ViewGroup parent) {
            final WeatherIconViewHolder holder;
            if (view == null) {
                // Reuses the preference row layout and hides its summary and widget frame, leaving
                // just the icon and the title.
                view = inflater.inflate(R.layout.preference_holo, parent, false);
                holder = new WeatherIconViewHolder();
                holder.icon = (ImageView)view.findViewById(android.R.id.icon);
                holder.title = (TextView)view.findViewById(android.R.id.title);
                view.findViewById(android.R.id.summary).setVisibility(View.GONE);
                view.findViewById(android.R.id.widget_frame).setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (WeatherIconViewHolder)view.getTag();
            }
            iconLoader.loadIcon(holder.icon, position, false);
            // The icon's content description gets the same name as the title, so screen readers
            // announce the icon.
            holder.icon.setContentDescription(iconNames[position]);
            holder.title.setText(iconNames[position]);
            return view;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isEnabled(int position) {
            // As in the glossary, every row is disabled.
            return false;
        }

        public static class WeatherIconViewHolder {
            public ImageView icon;

            public TextView title;
        }
    }

    /**
     * タブごとのリストを表示するページアダプタ
     */
    public class DescriptionPagerAdapter extends PagerAdapter {
        /**
         * An inner, non-static class, so it can reach the fragment's current lists through
         * Descriptions.this.
         */
        public DescriptionPagerAdapter() {
            // no op
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // Fixed at 2, matching the two tabs added in onActivityCreated and the two list ids.
            return 2;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is looked up by id in the pager first, so a list that is already attached
            // is returned and not added a second time. Position 0 maps to id 16 (iconList), and
            // any other position to 32 (glossaryList).
            View view = container.findViewById(position == 0 ? 16 : 32);
            if (view == null) {
                view = position == 0 ? Descriptions.getIconList(Descriptions.this)
                    : Descriptions.getGlossaryList(Descriptions.this);
                container.addView(view);
            }
            return view;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity; instantiateItem returns the page view itself as its
            // key.
            return object == view;
        }
    }
}
