/*
 * Entry screen for configuring a widget, driven from onCreate. A widget id with stored data goes
 * straight to the configure action. Otherwise default data is built, with the size taken from the
 * provider's label. A 4x2 widget is fixed to FRAME and also goes straight on. The other sizes get
 * a chooser showing a popup preview and a frame preview, each with three sample rows. A chosen
 * category is written into the shared appWidgetData before the configure action starts with
 * request code 1. onActivityResult passes an OK result through and then always finishes.
 */
package jp.co.valvolix.weathernow.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.style.DateLabelFormat;
import app.widget.AppWidgetSize;
import app.widget.AppWidgetStorage;
import app.widget.WidgetType;

import java.util.Random;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.app.BaseActivity;

import org.threeten.bp.LocalDate;

public final class ConfigTopActivity extends BaseActivity {

	public static final String TAG = ConfigTopActivity.class.getSimpleName();

	/**
	 * Created once and cleared on later calls to inflateContent, so a rebuild reuses the same
	 * container.
	 */
	public LinearLayout contentLayout;
	/**
	 * Set in onCreate and changed by CategoryClickListener before it is sent as the
	 * "appWidgetData" extra.
	 */
	public AppWidgetData appWidgetData;
	
	public class CategoryClickListener implements View.OnClickListener {
		public WidgetType category;
		public CategoryClickListener(WidgetType category) {
			this.category = category;
		}
		
		@Override
		public void onClick(View v) {
        	// Writes the category into the shared appWidgetData, which is then sent as a parcel,
        	// so the configure screen sees the chosen category.
        	appWidgetData.setCategory(category);
        	Intent intent = new Intent("noxi.weathernow.action.APPWIDGET_CONFIGURE");
    		intent.putExtra("appWidgetData", appWidgetData);
    		ConfigTopActivity.this.startActivityForResult(intent, 1);
		}
	}

	public final View inflateContent() {
		final LayoutInflater inflater = (LayoutInflater)
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The first call creates the container. Later calls, such as after a configuration change,
		// only empty it and refill it.
		if (this.contentLayout==null) {
			this.contentLayout = new LinearLayout(ConfigTopActivity.this);
			this.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			this.contentLayout.setOrientation(LinearLayout.VERTICAL);
			this.contentLayout.setBackgroundDrawable(null);
		} else {
			this.contentLayout.removeAllViews();
		}
		// ポップアップのボタン
		View v = inflater.inflate(R.layout.appwidget_config_category_btn,
				this.contentLayout, false);
		this.contentLayout.addView(v);
		v.findViewById(R.id.button).setOnClickListener(
				new CategoryClickListener(WidgetType.POPUP));
		((TextView)v.findViewById(R.id.text)).setText(
				R.string.text_appwidget_category_popup);
		FrameLayout content = v.findViewById(R.id.layout_content);
		
		View bg = inflater.inflate(R.layout.appwidget_popup_background, content,
				false);
		content.addView(bg);
		((ImageView)bg.findViewById(R.id.droid)).setImageResource(
				R.drawable.ic_droid_00);
		ViewGroup layoutWeather = bg.findViewById(R.id.layout_content);
		// Three sample rows; each time is the previous one advanced with plusDays(1L).
		LocalDate forecastTime = LocalDate.now();
		for (int i=0; i<3; i++) {
			// Index 0 picks the first entry of the dimension arrays read in addWeatherRow. The
			// frame preview below uses index 1.
			addWeatherRow(inflater, layoutWeather, 0 /* POPUP */,
					Color.BLACK, forecastTime);
			forecastTime = forecastTime.plusDays(1L);
		}
		// The preview is for display only. This stops its views from taking clicks or focus.
		disableInteraction(bg);
		DisplayMetrics metric = getResources().getDisplayMetrics();
		ImageView divider = new ImageView(this);
		divider.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2*(int)metric.density));
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		divider.setImageResource(R.drawable.img_line_horizontal);
		this.contentLayout.addView(divider);

		//フレーム型ウィジェットのボタン
		v = inflater.inflate(R.layout.appwidget_config_category_btn,
				this.contentLayout, false);
		this.contentLayout.addView(v);
		v.findViewById(R.id.button).setOnClickListener(
				new CategoryClickListener(WidgetType.FRAME));
		((TextView)v.findViewById(R.id.text)).setText(
				R.string.text_appwidget_category_frame);
		content = v.findViewById(R.id.layout_content);
		
		bg = inflater.inflate(R.layout.appwidget_frame_background, content, false);
		content.addView(bg);
		((ImageView)bg.findViewById(R.id.background)).setImageResource(
				(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
					? R.drawable.bg_widget3x1_port
					: R.drawable.bg_widget3x1_land);
		layoutWeather = bg.findViewById(R.id.layout_content);
		forecastTime = LocalDate.now();
		for (int i=0; i<3; i++) {
			addWeatherRow(inflater, layoutWeather, 1 /* FRAME */, Color.WHITE, forecastTime);
			forecastTime = forecastTime.plusDays(1L);
		}
		disableInteraction(bg);
		return this.contentLayout;
	}

	/**
	 * Inflates one sample forecast row into parent and styles it with color. The row shows a
	 * formatted date, a random small weather icon and "--" placeholders for rain chance and
	 * temperatures. index picks the entries of the date and text size arrays.
	 */
	public final View addWeatherRow(LayoutInflater inflater, ViewGroup parent,
			int index, int color, LocalDate forecastTime) {
		View v = inflater.inflate(R.layout.appwidget_weather_bold, parent, false);
		parent.addView(v);
        TypedArray dateSizes = getResources().obtainTypedArray(R.array.appwidget_dimens_date);
        TypedArray weatherTextSizes = getResources().obtainTypedArray(R.array.appwidget_dimens_text);
		// Entries are read as dimensions in pixels. The 11 and 10 px values apply only when index
		// has no usable entry.
		float dateSize = dateSizes.getDimension(index, 11.0F);
		float weatherTextSize = weatherTextSizes.getDimension(index, 10.0F);
		String text = DateLabelFormat.buildDatePattern(forecastTime, "long", "ja");
		TextView tv = v.findViewById(R.id.date);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
		// アイコン
		TypedArray icons = getResources().obtainTypedArray(R.array.weathericon_small);
		ImageView iv = v.findViewById(R.id.icon);
		// Picks a random icon from the array on each call, so the preview icons change on every
		// rebuild.
		iv.setImageResource(icons.getResourceId(new Random().nextInt(icons.length()), 0));
		// 降水確率
		tv = v.findViewById(R.id.rain);
		tv.setText("-- ％");
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherTextSize);
		// 最高気温
		tv = v.findViewById(R.id.max);
		tv.setText("-- ℃");
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherTextSize);
		// 最低気温
		tv = v.findViewById(R.id.min);
		tv.setText("-- ℃");
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherTextSize);
		// 「/」
		tv = v.findViewById(R.id.slash);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherTextSize);
		
		// The TypedArrays are recycled only after the last read from them.
		dateSizes.recycle();
		weatherTextSizes.recycle();
		icons.recycle();
		
		return v;
	}
	
	/**
	 * Recursively turns off clicking and focus on v and on every view below it.
	 */
	public final void disableInteraction(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			group.setClickable(false);
			group.setFocusable(false);
			for (int i = group.getChildCount(); --i >= 0;) {
				disableInteraction(group.getChildAt(i));
			}
		} else {
			v.setClickable(false);
			v.setFocusable(false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode==Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
			}
			break;
		}
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the chooser in place so the frame background matches the new orientation.
		inflateContent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (intent==null) {
			Log.e(TAG, "Launch parameter was invalid...");
			finish();
			return;
		}
		final int appWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (appWidgetId==AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.w(TAG, "AppWidgetId was invalid...");
			finish();
			return;
		}
		// 既に生成済みのAppWidgetIdの場合はそのまま
		// AppWidgetConfigsに遷移
		appWidgetData = AppWidgetStorage.getInstance(this).load(appWidgetId);
		if (appWidgetData != null) {
	        // 設定画面を立ち上げる
			Intent config = new Intent("noxi.weathernow.action.APPWIDGET_CONFIGURE");
			config.putExtra("appWidgetData", appWidgetData);
	    	startActivityForResult(config, 1);
		} else {
			// デフォルト
			appWidgetData = new AppWidgetData(appWidgetId);
			// The location defaults to the "CurrentLocationId" preference, or 0 if it is not set.
			appWidgetData.setLocationId(getPrefs().getInt("CurrentLocationId", 0));
			Intent result = new Intent();
			result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The canceled result carries the widget id and is set before any early exit, so every
			// way out below returns it unless an OK result replaces it later.
			setResult(Activity.RESULT_CANCELED, result);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetData.getAppWidgetId());
			if (widgetInfo==null) {
				Log.w(TAG, "AppWidgetProviderInfo is null: AppWidgetId=\"" + appWidgetId + "\"");
				finish();
				return;
			}
			// The size comes from comparing the provider's label with the app's label strings. A
			// label that matches none of them ends the activity.
			if (getString(R.string.label_appwidget_1x1).equals(widgetInfo.label)) {
				appWidgetData.setSize(AppWidgetSize.APPWIDGET_1x1);
			} else if (getString(R.string.label_appwidget_2x1).equals(widgetInfo.label)) {
				appWidgetData.setSize(AppWidgetSize.APPWIDGET_2x1);
			} else if (getString(R.string.label_appwidget_3x1).equals(widgetInfo.label)) {
				appWidgetData.setSize(AppWidgetSize.APPWIDGET_3x1);
			} else if (getString(R.string.label_appwidget_4x1).equals(widgetInfo.label)) {
				appWidgetData.setSize(AppWidgetSize.APPWIDGET_4x1);
			} else if (getString(R.string.label_appwidget_4x2).equals(widgetInfo.label)) {
				appWidgetData.setSize(AppWidgetSize.APPWIDGET_4x2);
				// A 4x2 widget gets FRAME without a choice, so it skips the chooser and goes
				// straight to the configure action.
				appWidgetData.setCategory(WidgetType.FRAME);
		        // 設定画面を立ち上げる
				Intent config = new Intent("noxi.weathernow.action.APPWIDGET_CONFIGURE");
				config.putExtra("appWidgetData", appWidgetData);
		    	startActivityForResult(config, 1);
		    	return;
			} else {
				Log.e(TAG, "AppWidgetProviderInfo label is invalid: " + widgetInfo.label);
				finish();
				return;
			}
			
			// Reached only for the 1x1 to 4x1 sizes, which need a category chosen in the chooser.
			setContentView(inflateContent());
		}
	}

}
