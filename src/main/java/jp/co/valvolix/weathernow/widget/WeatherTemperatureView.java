/*
 * Draws one line of text: the maximum temperature in red to the left of a centred slash and the
 * minimum in blue to its right, each followed by its unit and shown as "--" when null. Colours,
 * size and horizontal scale come from style attributes, with resource fallbacks. onMeasure takes
 * the height from the font metrics unless the parent fixes it, and onDraw reapplies every paint
 * setting from the fields. Only setTemperature and setTextColor request a redraw and relayout; the
 * single-field setters just store a value for the next draw or measure.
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
import android.view.View;

import jp.co.valvolix.weathernow.R;

/**
 * Weather max/min temperature view widget.
 */
public class WeatherTemperatureView
		extends View {

	// Fields

	public String temperatureMax;

	public String temperatureMin;

	public String unitMax = " \u2103";

	public String unitMin = " \u2103";

	public float textSize;

	public float textScaleX;

	public int textColorDefault;

	public int textColorRed;

	public int textColorBlue;

	public Paint paint;

	/**
	 * Gap in pixels between the slash and each temperature string, read as a whole pixel size and
	 * added straight to drawing x positions.
	 */
	public int slashMargin;

	public Typeface typeface;


	// Property accessors

	public String getTemperatureMax() {
		return temperatureMax;
	}

	public String getTemperatureMin() {
		return temperatureMin;
	}

	public String getUnitMax() {
		return unitMax;
	}

	public String getUnitMin() {
		return unitMin;
	}

	public float getTextSize() {
		return textSize;
	}

	public float getTextScaleX() {
		return textScaleX;
	}

	public int getTextColorDefault() {
		return textColorDefault;
	}

	public int getTextColorRed() {
		return textColorRed;
	}

	public int getTextColorBlue() {
		return textColorBlue;
	}

	public Typeface getTypeface() {
		return typeface;
	}


	// Constructor / Destructor

	public WeatherTemperatureView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeatherTemperatureView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		final Resources r = context.getResources();
		final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WeatherTemperatureView, defStyle, 0);
		try {
			textSize         = ta.getDimension(R.styleable.WeatherTemperatureView_android_textSize, 12f);
			textScaleX       = ta.getFloat(R.styleable.WeatherTemperatureView_android_textScaleX, 1.0f);
			textColorDefault = ta.getColor(R.styleable.WeatherTemperatureView_textColorDefault, Color.WHITE);
			textColorRed     = ta.getColor(R.styleable.WeatherTemperatureView_textColorRed, r.getColor(R.color.red_dark));
			textColorBlue    = ta.getColor(R.styleable.WeatherTemperatureView_textColorBlue, r.getColor(R.color.blue_dark));
		} finally {
			ta.recycle();
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		slashMargin = r.getDimensionPixelSize(R.dimen.mainview_day_slash_margin);
	}


	// Interface methods

	/**
	 * Set temperature.
	 *
	 * @param min minimum temperature.
	 * @param max maximum temperature.
	 */
	public void setTemperature(final String min, final String max) {
		temperatureMin = min;
		temperatureMax = max;
		invalidate();
		requestLayout();
	}

	/**
	 * @param temperatureMax the temperatureMax to set
	 */
	public void setTemperatureMax(final String temperatureMax) {
		this.temperatureMax = temperatureMax;
	}

	/**
	 * @param temperatureMin the temperatureMin to set
	 */
	public void setTemperatureMin(final String temperatureMin) {
		this.temperatureMin = temperatureMin;
	}

	/**
	 * Set the temperature unit for the maximum temperature.
	 *
	 * @param unitMax unit string.
	 * @param space   if true, space char is added before unit string.
	 */
	public void setUnitMax(final String unitMax, final boolean space) {
		if (unitMax != null) {
			// Null is ignored; otherwise whitespace is trimmed and one space is optionally
			// prefixed, so ("  K ", true) and ("K", true) both store " K".
			this.unitMax = (space ? " " : "") + unitMax.trim();
		}
	}

	/**
	 * Set the temperature unit for the minimum temperature.
	 *
	 * @param unitMin unit string.
	 * @param space   if true, space char is added before unit string.
	 */
	public void setUnitMin(final String unitMin, final boolean space) {
		if (unitMin != null) {
			this.unitMin = (space ? " " : "") + unitMin.trim();
		}
	}

	/**
	 * @param textSize the textSize to set
	 */
	public void setTextSize(final float textSize) {
		// textSize and textScaleX also feed onMeasure, so a change affects the measured height
		// only after a relayout.
		this.textSize = textSize;
	}

	/**
	 * @param textScaleX the textScaleX to set
	 */
	public void setTextScaleX(final float textScaleX) {
		this.textScaleX = textScaleX;
	}

	/**
	 * @param textColorDefault the textColorDefault to set
	 */
	public void setTextColorDefault(final int textColorDefault) {
		this.textColorDefault = textColorDefault;
	}

	/**
	 * @param textColorRed the textColorRed to set
	 */
	public void setTextColorRed(final int textColorRed) {
		this.textColorRed = textColorRed;
	}

	/**
	 * @param textColorBlue the textColorBlue to set
	 */
	public void setTextColorBlue(final int textColorBlue) {
		this.textColorBlue = textColorBlue;
	}

	public void setTextColor(final int textColorDefault, final int textColorBlue, final int textColorRed) {
		this.textColorDefault = textColorDefault;
		this.textColorBlue = textColorBlue;
		this.textColorRed = textColorRed;
		invalidate();
		requestLayout();
	}

	public void setTypeface(final Typeface typeface) {
		this.typeface = typeface;
	}


	// Overrides

	@Override
	public void onMeasure(final int widthSpec, final int heightSpec) {
		final int modeWidth = MeasureSpec.getMode(widthSpec);
		final int modeHeight = MeasureSpec.getMode(heightSpec);
		final int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);
		paint.setTextSize(textSize);
		paint.setTextScaleX(textScaleX);

		// AT_MOST and UNSPECIFIED both get the font's full line height, from top to bottom,
		// regardless of any AT_MOST limit; the width is always the size the parent passed.
		if (modeHeight != MeasureSpec.EXACTLY) {
			final Paint.FontMetrics fm = paint.getFontMetrics();
			height = (int) (fm.bottom - fm.top);
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		// Size and scale are set again because onMeasure may not have run since they last changed.
		paint.setTextScaleX(textScaleX);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(true);
		if (typeface != null) {
			paint.setTypeface(typeface);
		}

		final String max = (temperatureMax == null ? "--" : temperatureMax) + unitMax;
		final String min = (temperatureMin == null ? "--" : temperatureMin) + unitMin;

		final int left = getPaddingLeft();
		// fm.top is negative, so the baseline sits that far below the top padding and the tallest
		// glyphs reach the padding edge.
		final float baseline = getPaddingTop() - paint.getFontMetrics().top;
		final int width = getWidth() - left - getPaddingRight();

		final float sl = paint.measureText("/");

		paint.setColor(textColorDefault);
		// With a content width of 200 and a slash 10 wide, the slash starts at left + 95. The
		// maximum is right-aligned to end slashMargin before that, and the minimum starts
		// slashMargin after the slash ends at left + 105.
		canvas.drawText("/", left + ((width - sl) / 2), baseline, paint);

		paint.setColor(textColorRed);
		final float max_len = paint.measureText(max);
		canvas.drawText(max, left + ((width - sl) / 2) - max_len - slashMargin, baseline, paint);

		paint.setColor(textColorBlue);
		canvas.drawText(min, left + ((width + sl) / 2) + slashMargin, baseline, paint);
	}
}
