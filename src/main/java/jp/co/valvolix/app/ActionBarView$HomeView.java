/*
 * Lays out a home button: an optional up indicator at the left edge and a home icon centred in the
 * width left over. onFinishInflate finds both children by id, so they must exist in the inflated
 * layout before measure or layout runs. onMeasure reserves the up indicator's width for the icon
 * only while it is visible, and onLayout applies the same offset. setUp switches the up indicator
 * between VISIBLE and GONE, and that state decides in both passes whether it takes space.
 */
package jp.co.valvolix.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.valvolix.R;

public class ActionBarView$HomeView extends FrameLayout {
	private View upView;
	private ImageView homeIcon;
	
	/**
	 * Set in onMeasure to the up view's measured width plus its horizontal margins, whether or not
	 * the view is visible.
	 */
	private int upWidth;
	
	public ActionBarView$HomeView(Context context) {
		this(context, null);
	}

	public ActionBarView$HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		upView = findViewById(R.id.up);
		homeIcon = (ImageView)findViewById(R.id.home);
	}

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
    	// Child layout coordinates are local to this view, so the centre is half the height rather
    	// than an offset from t.
    	int vCenter = (b - t) / 2;
    	int width = r - l;
    	int l2 = 0;
    	
    	// A gone up view takes no horizontal space.
    	if (upView.getVisibility() != View.GONE) {
    		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)upView.getLayoutParams();
    		
            final int childHeight = upView.getMeasuredHeight();
            final int childWidth = upView.getMeasuredWidth();
            // Top edge that centres the up view, e.g. a height of 48 and a child 24 tall gives a
            // top of 12.
            final int vPadding = vCenter - childHeight / 2;
            upView.layout(0, vPadding, childWidth, vPadding + childHeight);

            // l2 becomes the icon's left offset, and width shrinks to the space right of the up
            // view and its margins.
            l2 = childWidth + lp.leftMargin + lp.rightMargin;
            width -= l2;
            l += l2;
    	}
    	
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)homeIcon.getLayoutParams();
        
        final int childHeight = homeIcon.getMeasuredHeight();
        final int childWidth = homeIcon.getMeasuredWidth();
        
        // centered in the space right of the up indicator
        final int hPadding = l2 + Math.max(lp.leftMargin, (width / 2) - childWidth / 2);
        // The top margin is a floor: an icon taller than the view would give a negative centred
        // top and is pinned to topMargin instead.
        final int vPadding = Math.max(lp.topMargin, vCenter - childHeight / 2);
        
        // Example: an outer width of 140 with an up view of 40 including margins leaves 100; a 32
        // wide icon gets a left of 40 + max(leftMargin, 50 - 16) = 74.
        homeIcon.layout(hPadding, vPadding, hPadding + childWidth, vPadding + childHeight);
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthTotal = 0;
		int leftPadding = 0;
		int heightTotal = 0;
		
		// The up view is measured even when gone, so its height still counts toward heightTotal.
		measureChildWithMargins(upView, widthMeasureSpec, 0, heightMeasureSpec, 0);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)upView.getLayoutParams();
    	widthTotal = upWidth = upView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    	heightTotal = upView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    	if (upView.getVisibility() != View.GONE)
    		leftPadding = widthTotal;
		
		// Passing leftPadding as used width shrinks the icon's available width by the visible up
		// indicator.
		measureChildWithMargins(homeIcon, widthMeasureSpec, leftPadding, heightMeasureSpec, 0);
		
		lp = (FrameLayout.LayoutParams)homeIcon.getLayoutParams();
		widthTotal = leftPadding + homeIcon.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
		heightTotal = Math.max(heightTotal, homeIcon.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
        // EXACTLY keeps the parent's size, AT_MOST caps the content total at it, and UNSPECIFIED
        // uses the content total; e.g. AT_MOST 200 with content 120 gives 120.
        switch (widthMode) {
        case MeasureSpec.EXACTLY:
        	break;
        case MeasureSpec.AT_MOST:
        	widthSize = Math.min(widthTotal, widthSize);
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
        	widthSize = widthTotal;
            break;
        }

        switch (heightMode) {
        case MeasureSpec.EXACTLY:
            break;
        case MeasureSpec.AT_MOST:
        	heightSize = Math.min(heightTotal, heightSize);
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
        	heightSize = heightTotal;
            break;
        }
        
        setMeasuredDimension(widthSize, heightSize);
    }
	
	public void setIcon(Drawable d) {
		homeIcon.setImageDrawable(d);
	}
	
	/**
	 * GONE rather than INVISIBLE is what lets onMeasure and onLayout give the up indicator's space
	 * to the icon.
	 */
	public void setUp(boolean show) {
		upView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
