/*
 * Draws four rows, each with a title at the left and a rainfall value plus unit at the right.
 * Titles default to a resource string array. Values start at -1 and show as "--" until set, and
 * the paint is reconfigured from the fields at every draw.
 */
package jp.co.valvolix.weathernow.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import jp.co.valvolix.weathernow.R;

public class WeatherRainfallView
		extends View {

	// Fields

	public static final String TAG = WeatherRainfallView.class.getSimpleName();

	public String[] titles = new String[4];

	/**
	 * setRainfallValues copies into this array, but getRainfallValues returns it directly, so
	 * edits made through the getter change the next draw.
	 */
	public int[] rainfallValues = new int[] { -1, -1, -1, -1 };

	public String unit = " \uff05";

	public float textSize;

	public int textColor;

	public Paint paint;

	public Typeface typeface;


	// Property accessors

	public String[] getTitles() {
		return titles;
	}

	public int[] getRainfallValues() {
		return rainfallValues;
	}

	public float getTextSize() {
		return textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public Typeface getTypeface() {
		return typeface;
	}


	// Constructor / Destructor

	public WeatherRainfallView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeatherRainfallView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		final Resources resources = context.getResources();
		final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WeatherRainfallView, defStyle, 0);
		try {
			textSize  = ta.getDimension(R.styleable.WeatherRainfallView_android_textSize, 12f);
			textColor = ta.getColor(R.styleable.WeatherRainfallView_android_textColor, Color.BLACK);
		} finally {
			ta.recycle();
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// onDraw reads indexes 0 to 3, so this resource array needs at least four entries; unlike
		// setTitles, nothing checks its length here.
		titles = resources.getStringArray(R.array.weather_times);
	}


	// Interface methods

	public void setTitles(final String[] titles) {
		// Bad input is logged and ignored, keeping the current titles, whereas setRainfallValues
		// throws on the same cases.
		if (titles == null) {
			Log.w(TAG, "Rainfall titles is null.");
		} else if (titles.length != 4) {
			Log.w(TAG, "Rainfall titles' length must be 4.");
		} else {
			this.titles = titles;
			invalidate();
		}
	}

	public void setTitles(final int titles) {
		setTitles(getContext().getResources().getStringArray(titles));
	}

	public void setRainfallValues(final int[] rainfallValues) {
		if (rainfallValues == null || rainfallValues.length != 4) {
			throw new IllegalArgumentException();
		}
		System.arraycopy(rainfallValues, 0, this.rainfallValues, 0, 4);
		invalidate();
		requestLayout();
	}

	public void setUnit(final String unit, final boolean space) {
		// The unit is read only in onDraw, so a new one appears at the next redraw.
		this.unit = (space ? " " : "") + unit;
	}

	public void setTextSize(final float textSize) {
		this.textSize = textSize;
		invalidate();
		requestLayout();
	}

	public void setTextColor(final int textColor) {
		this.textColor = textColor;
		invalidate();
		requestLayout();
	}

	public void setTypeface(final Typeface typeface) {
		this.typeface = typeface;
		invalidate();
	}


	// Overrides

	@Override
	public void onDraw(final Canvas canvas) {
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		if (typeface != null) {
			paint.setTypeface(typeface);
		}

		// Content height is split into eight bands and rows are centred on bands 1, 3, 5 and 7.
		// The division is done on integers, so a content height of 100 gives a row of 12 and
		// centres at 12, 36, 60 and 84.
		final float row = (getHeight() - getPaddingTop() - getPaddingBottom()) / 8;
		final Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting half of this sum lowers each baseline until the
		// text's span is centred on its band line.
		final float bh = fm.ascent + fm.descent;
		float baseline = getPaddingTop() + row - (bh / 2);
		for (int i = 0; i < 4; i++) {
			canvas.drawText(titles[i], getPaddingLeft(), baseline, paint);
			final String s = (rainfallValues[i] < 0 ? "--" : rainfallValues[i]) + unit;
			// Values are right-aligned by measuring the whole string and backing off from the
			// right padding.
			canvas.drawText(s, getWidth() - paint.measureText(s) - getPaddingRight(), baseline, paint);
			baseline += row * 2;
		}
	}

}
