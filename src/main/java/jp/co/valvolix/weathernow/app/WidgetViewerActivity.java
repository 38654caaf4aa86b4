/*
 * Translucent viewer launched by a widget action. It shows one screen fragment built by
 * ScreenFactory over a background whose opacity comes from settings. It is its own ActivityHost,
 * with cache keys prefixed widgetviewer that stay apart from the main screen's. A fresh start
 * loads the widget style file, maps the action to a viewer type and adds the fragment, while a
 * restart takes the type from the Bundle and the fragment by tag. The info button opens the app's
 * launcher activity and closes the viewer.
 */
package jp.co.valvolix.weathernow.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import app.settings.AppSettings;
import app.weather.forecast.ActivityHost;
import app.weather.forecast.BitmapCacheFragment;
import app.weather.forecast.ScreenFactory;
import app.weather.forecast.ScreenNavigator;
import app.style.FontColors;
import app.style.StyleXmlReader;
import app.util.BitmapLruCache;
import app.util.DeviceUtils;

import java.io.File;
import java.io.IOException;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.style.ApplicationStyle;

/**
 * ウィジェットビューア画面
 */
public final class WidgetViewerActivity extends FragmentActivity implements ActivityHost {
	public BitmapCacheFragment store;
	public ScreenNavigator viewController;
	public ScreenNavigator.ScreenType viewType;

	public static final String TAG = WidgetViewerActivity.class.getSimpleName();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putCacheValue(String key, Object o) {
		// Gets the store lazily, so cache writes work even before onCreate has assigned it.
		if (store == null) {
			store = BitmapCacheFragment.getOrCreate(this);
		}
		store.putValue(key, o);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getCacheValue(String key) {
		// Reading never creates the store and returns null when it is absent.
		return (store == null) ? null : store.getValue(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public BitmapLruCache<String> getBitmapCache() {
		if (store == null) {
			store = BitmapCacheFragment.getOrCreate(this);
		}
		return store.getBitmapCache();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTitle(CharSequence title) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public FontColors getFontColors()
	{
		if (store == null) {
			store = BitmapCacheFragment.getOrCreate(this);
		}
		// FontColors is built once and kept under widgetviewer.basecolors, apart from the main
		// screen's entry.
		FontColors colors = (FontColors) store.getValue("widgetviewer.basecolors");
		if (colors == null) {
			colors = new FontColors(this);
			store.putValue("widgetviewer.basecolors", colors);
		}
		return colors;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ApplicationStyle getApplicationStyle()
	{
		// Falls back to a new default style when there is no store or no cached style, without
		// storing it.
		if (store == null) return new ApplicationStyle();
		ApplicationStyle as = (ApplicationStyle) store.getValue("widgetviewer.appstyle");
		return (as == null) ? new ApplicationStyle() : as;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActive()
	{
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the translucent window takes effect.
		setTheme(DeviceUtils.getTranslucentThemeRes(this));
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.widgetview_activity);
		
		store = BitmapCacheFragment.getOrCreate(this);
		if (savedInstanceState == null) {
			// Passing true selects the widget style file; the main screen passes false.
			File file = ApplicationStyle.getStyleXmlFile(this, true);
			ApplicationStyle appStyle = null;
			if (file.exists()) {
				StyleXmlReader reader = null;
				try {
					reader = new StyleXmlReader(file);
					int type = reader.parseStyle();
					// The style is used only when bit 0x40 is set, and any parse error leaves the
					// default.
					if ((type & 0x40) != 0)
						appStyle = (ApplicationStyle) reader.getStyle().parse();
				} catch (Exception e) {
					// ignore
				} finally {
					if (reader != null) {
						try { reader.close(); } catch (IOException e) {}
					}
				}
			}
			if (appStyle == null) appStyle = new ApplicationStyle();
			store.putValue("widgetviewer.appstyle", appStyle);
			
			String action;
			// Any exception while reading the action logs a warning and finishes the viewer. An
			// unknown action below does the same, and no fragment is added.
			try { action = getIntent().getAction(); }
			catch (Exception e) {
				Log.w(TAG, "Launch paramater invalid.");
				finish();
				return;
			}
			if ("noxi.weathernow.action.CALSATRO_VIEWER".equals(action))
				viewType = ScreenNavigator.ScreenType.CALSATRO_VIEWER;
			else if ("noxi.weathernow.action.WEATHER_VIEWER".equals(action))
				viewType = ScreenNavigator.ScreenType.WEATHER_VIEWER;
			else {
				Log.w(TAG, "Launch action invalid: " + action);
				finish();
				return;
			}
			// The fragment is always a ScreenFactory, tagged with the viewer type before it is
			// added under the shared view-controller tag.
			viewController = new ScreenFactory();
			viewController.switchTag(viewType);
			android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add((Fragment)viewController, "weathernow:view_controller");
			trans.commit();
		} else {
			// Reads the key written in onSaveInstanceState; the fragment itself is recovered by
			// tag, not created again.
			viewType = ScreenNavigator.ScreenType.fromName(
				savedInstanceState.getString("weathernow:viewer.viewcontrller")
			);
			viewController = (ScreenNavigator) getSupportFragmentManager().findFragmentByTag("weathernow:view_controller");
		}
		
		// 背景色を作成して設定する
		TypedArray a = getTheme().obtainStyledAttributes(null, R.styleable.WidgetView, 0, 0);
		// The theme's background colour, or opaque black if the attribute is unset.
		final int color = a.getColor(R.styleable.WidgetView_viewerBackground, 0xFF000000);
		a.recycle();
		AppSettings prefs = AppSettings.getPreferences(this);
		int alpha = prefs.getInt("style.viewer.alpha", 20);
		// The setting acts as a transparency percentage. The default 20 gives (100 - 20) * 255 /
		// 100 = 204, 0 gives 255, and 100 gives 0.
		alpha = (100 - alpha) * 255 / 100;
		// color << 8 >>> 8 clears the top byte and keeps RGB, and the computed alpha goes there;
		// default black with alpha 204 becomes 0xCC000000.
		findViewById(R.id.background)
		.setBackgroundColor(
			(alpha << 24) | (color << 8 >>> 8)
		);
		
		// 情報ボタンが押された時の処理を定義
		final Activity activity = WidgetViewerActivity.this;
		findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the package's launcher intent, then finishes so the viewer does not remain
				// behind it.
				activity.startActivity(
					activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName())
				);
				finish();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the key that the restore branch of onCreate reads.
		outState.putString("weathernow:viewer.viewcontrller", viewType.toString());
	}
}
