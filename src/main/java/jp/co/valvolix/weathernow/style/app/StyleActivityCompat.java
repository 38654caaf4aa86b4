/*
 * Keeps a TabHost and the base class's ViewPager in step: onCreate adds one tab per adapter page,
 * a TabPageChangeListener reacts to pager swipes, and onTabChanged moves the pager to the page
 * whose title equals the chosen tab's tag.
 */
package jp.co.valvolix.weathernow.style.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.widget.TabHost;

import jp.co.valvolix.widget.TabContentFactory;

public final class StyleActivityCompat extends BaseViewPagerActivity implements
		TabHost.OnTabChangeListener {

	TabHost tabHost;

	@Override
	protected final FragmentTabAdapter createAdapter() {
		return new FragmentTabAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() runs here because the tabs are added further down in this method.
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);

		getViewPager().setOnPageChangeListener(new TabPageChangeListener(this));

		PagerAdapter adapter = getPagerAdapter();

		// One tab per pager page, tagged and labelled with the page title
		for (int i = 0, n = adapter.getCount(); i < n; ++i) {
			String title = adapter.getPageTitle(i).toString();
			tabHost.addTab(tabHost.newTabSpec(title).setIndicator(title)
					.setContent(new TabContentFactory(this)));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tabHost = null;
	}

	@Override
	public void onTabChanged(String tabId) {
		PagerAdapter adapter = getPagerAdapter();

		for (int i = 0, n = adapter.getCount(); i < n; ++i) {
			// The loop does not stop at the first match, so with duplicate titles the last
			// matching page ends up shown.
			if (tabId.equals(adapter.getPageTitle(i))) {
				getViewPager().setCurrentItem(i);
			}
		}
	}

}
