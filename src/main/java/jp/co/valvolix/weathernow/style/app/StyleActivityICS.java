/*
 * Hosts the style picker with action-bar tabs kept in step with a ViewPager: selecting a tab moves
 * the pager, and swiping the pager selects the matching tab. When the resources set isTablet, it
 * uses an offset pager adapter, adds a selection fragment to a side container once, and refresh()
 * also refreshes that fragment.
 */
package jp.co.valvolix.weathernow.style.app;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import app.style.cloud.OffsetStylePagerAdapter;
import app.style.cloud.StylePagerAdapter;
import app.style.cloud.StyleSelectActivity;
import app.style.cloud.StyleSelectFragment;
import app.style.cloud.StyleSource;

import jp.co.valvolix.weathernow.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class StyleActivityICS
		extends StyleSelectActivity
		implements ActionBar.TabListener {

	public boolean isTablet;

	@Override
	public final StylePagerAdapter createPagerAdapter() {
		if (isTablet) {
			return new OffsetStylePagerAdapter(this);
		} else {
			return new StylePagerAdapter(this);
		}
	}

	@Override
	public void refresh() {
		if (isTablet) {
			Fragment preview = getSupportFragmentManager().findFragmentById(R.id.select_fragment_container);
			if (preview instanceof StyleSource) {
				((StyleSource)preview).refresh();
			}
		}
		super.refresh();
	}

	@Override
	public void onStyleAdded() {
		refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that createPagerAdapter and refresh, if reached during the
		// base class's creation, see the device flag instead of the default false.
		isTablet = getResources().getBoolean(R.bool.isTablet);

		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
     	getPager().setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		final PagerAdapter adapter = getPagerAdapter();
		final int count = adapter.getCount();
		// Tabs are added one per adapter page in page order, so a tab's position equals its page
		// index; onTabSelected and the page listener both rely on this.
		for (int i = 0; i < count; i++) {
			ActionBar.Tab tab = actionBar.newTab().setText(adapter.getPageTitle(i));
			tab.setTabListener(this);
			actionBar.addTab(tab);
		}

		if (isTablet) {
			final FragmentManager fm = getSupportFragmentManager();
			// The fragment manager restores added fragments when the activity is recreated, so the
			// tag lookup stops a second selection fragment from being added after a rotation.
			Fragment fragment = fm.findFragmentByTag("weathernow:style.select");
			if (fragment == null) {
				fragment = StyleSelectFragment.newInstance(getIntent());
				final android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.select_fragment_container, fragment, "weathernow:style.select");
				ft.commit();
			}
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		getPager().setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Do Nothing.
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Do Nothing.
	}

}
