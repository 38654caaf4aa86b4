/*
 * Draws a filled needle shape rotated and scaled around the view's centre by values set from
 * outside. The paint and path are built lazily on the first draw from the current width. Only the
 * paint is cleared on detach, which is enough to make the next draw rebuild both at the current
 * size.
 */
package jp.co.valvolix.weathernow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import jp.co.valvolix.weathernow.R;

public final class CompassNeedleView
		extends View {

	public int color;

	public int getColor() { return color; }

	public void setColor(int color) {
		this.color = color;
		if (paint != null) {
			paint.setColor(color);
			invalidate();
		}
	}

	public Paint paint;

	public Path path;

	public float rotation;

	@Override
	public void setRotation(float degrees) {
		rotation = degrees;
		// Stores the angle for onDraw instead of using View's own rotation property, and redraws
		// only once the path exists.
		if (path != null) { invalidate(); } // trigger for drawing onDraw
	}

	public float scale;

	public void setScale(float scale) {
		this.scale = scale;
		if (path != null) { invalidate(); } // trigger for drawing onDraw
	}

	public CompassNeedleView(final Context context) {
		this(context, null);
	}

	public CompassNeedleView(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.compassStyle);
	}

	public CompassNeedleView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Scale starts at 0, which collapses the needle to a point until setScale gives it a
		// non-zero value.
		scale = 0;
		rotation = 0;

		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CompassNeedleView, defStyle, 0);
		color = ta.getColor(R.styleable.CompassNeedleView_android_color, 0xffd30000);
		ta.recycle();
	}

	@Override
	public void onDraw(Canvas canvas) {
		float size = getWidth();
		if (size <= 0) {
			size = canvas.getWidth();
			if (size <= 0) return;
		}
		final float radius = size / 2;

		if (paint == null) {
			// Coordinates are on a 200-unit grid scaled to the width: at width 400, unit is 2, so
			// the tip sits at (200, 46), the base corners at (232, 340) and (168, 340), and the
			// inner notch at (200, 300).
			final float unit = size / 200;
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setColor(color);

			path = new Path();
			path.moveTo(unit * 100, unit * 23);
			path.lineTo(unit * 116, unit * 170);
			path.lineTo(unit * 100, unit * 150);
			path.lineTo(unit *  84, unit * 170);
		}

		canvas.rotate(rotation, radius, radius);
		canvas.scale(scale, scale, radius, radius);
		canvas.drawPath(path, paint);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		paint = null;
	}

}
