/*
 * Draws a compass dial (a ring, eight ticks and the letters N, S, W and E) into an offscreen
 * bitmap once. Each later draw only rotates the canvas about the centre and paints that bitmap.
 * Changing either colour discards the bitmap so the next draw repaints it, while setRotate only
 * redraws. All dial geometry is on a 200-unit grid scaled to the view width, and the bitmap and
 * paint are released on detach.
 */
package jp.co.valvolix.weathernow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import jp.co.valvolix.weathernow.R;

public final class CompassView
		extends View {

	public int color;

	public void setColor(int color) {
		this.color = color;
		if (bitmap != null) {
			bitmap = null;
			invalidate();
		}
	}

	public int textColor;

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		if (bitmap != null) {
			bitmap = null;
			invalidate();
		}
	}

	public Bitmap bitmap;

	public Paint paint;

	public float rotation;

	public void setRotate(float degrees) {
		// Stored negated, so the dial turns opposite to the given angle; setRotate(90) draws it
		// rotated 90 degrees counter-clockwise.
		this.rotation = -degrees;
		if (bitmap != null) invalidate(); // trigger for drawing onDraw
	}

	public CompassView(final Context context) {
		this(context, null);
	}

	public CompassView(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.compassStyle);
	}

	public CompassView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		rotation = 0;

		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CompassView, defStyle, 0);
		color     = ta.getColor(R.styleable.CompassView_dialColor, 0xff000000);
		textColor = ta.getColor(R.styleable.CompassView_android_textColor, 0xff000000);
		ta.recycle();
	}

	@Override
	public void onDraw(Canvas canvas) {
		float size = getWidth();
		if (size <= 0) {
			size = canvas.getWidth();
			if (size <= 0) return;
		}

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		if (bitmap == null) {
			// The bitmap is a square whose side is the width; the view height is not used.
			bitmap = Bitmap.createBitmap((int)size, (int)size, Bitmap.Config.ARGB_8888);
			if (!bitmap.isMutable()) {
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}

			final Canvas c = new Canvas(bitmap);

			final float char_size = 26;
			final float radius_size = 75;
			final float margin_size = 23;
			final float line_length_size = 12;
			final float line_width_size = 5;
			// At width 400, unit is 2, so the ring radius is 150, each tick is 24 long and the
			// stroke is 10 wide.
			final float unit = size / 200f;
			final float radius = radius_size * unit;
			final float line_length = line_length_size * unit;
			// Dividing by the square root of two gives the x and y offsets of a point at 45
			// degrees. radius_margin therefore places the diagonal ticks on the ring, and
			// line_margin makes them as long as the straight ones; at width 400, radius_margin is
			// about 106.
			final float line_margin = line_length / (float)Math.sqrt(2);
			final float radius_margin = radius / (float)Math.sqrt(2);

			// circle area
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(line_width_size * unit);
			c.drawCircle(size / 2, size / 2, radius, paint);

			// line
			final float line_north   = size / 2 - radius;
			final float line_south   = size / 2 + radius;
			final float line_north_s = line_north + line_length;
			final float line_south_s = line_south - line_length;
			final float radius_near  = size / 2 - radius_margin;
			final float radius_far   = size / 2 + radius_margin;
			// The first four ticks run inward from the ring's left, right, top and bottom points,
			// and the last four run inward from its diagonal points.
			c.drawLine(line_north,  size / 2,   line_north_s,   size / 2,   paint);
			c.drawLine(line_south,  size / 2,   line_south_s,   size / 2,   paint);
			c.drawLine(size / 2,    line_north, size / 2,       line_north_s, paint);
			c.drawLine(size / 2,    line_south, size / 2,       line_south_s, paint);
			c.drawLine(radius_near, radius_near, radius_near+line_margin, radius_near+line_margin, paint);
			c.drawLine(radius_near, radius_far,  radius_near+line_margin, radius_far -line_margin, paint);
			c.drawLine(radius_far,  radius_near, radius_far -line_margin, radius_near+line_margin, paint);
			c.drawLine(radius_far,  radius_far,  radius_far -line_margin, radius_far -line_margin, paint);

			// char
			paint.setColor(textColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "roboto_bold_compass.ttf"));
			paint.setFakeBoldText(true);
			paint.setTextSize(char_size * unit);
			final Paint.FontMetrics fm = paint.getFontMetrics();
			// Ascent is negative: with ascent -20 and descent 5 the sum is -15, so the W and E
			// baselines fall 7.5 below the centre, which centres the glyph span on the horizontal
			// axis.
			final float char_size_real = fm.ascent + fm.descent;

			paint.setTextScaleX(1.05f);
			final float bn = paint.measureText("N");
			final float bs = paint.measureText("S");
			c.drawText("N", size / 2 - (bn / 2), size / 10, paint);
			c.drawText("S", size / 2 - (bs / 2), size - (float)fm.bottom, paint);

			paint.setTextScaleX(0.90f);
			final float bw = paint.measureText("W");
			// W and E are centred inside the 23-unit side margins; each letter gets its own text
			// scale before measuring so the measured width matches what is drawn.
			c.drawText("W", ((unit * margin_size) - bw) / 2,                     size / 2 - (char_size_real / 2), paint);
			paint.setTextScaleX(1.15f);
			final float be = paint.measureText("E");
			c.drawText("E", ((unit * margin_size) - be) / 2 + unit * (200 - margin_size), size / 2 - (char_size_real / 2), paint);
		}

		// noinspection SuspiciousNameCombination (2d-graphics)
		final float middle = size / 2;
		canvas.rotate(rotation, middle, middle);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
		paint = null;
	}
}
