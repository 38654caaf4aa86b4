/*
 * ListView that reports each scroll offset change to at most one listener, after the framework has
 * handled the change. Setting a new listener replaces the old one, and null stops the reports.
 */
package jp.co.valvolix.weathernow.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public final class SidebarListView extends ListView {
	public interface OnScrollChangedListener {
		void onScrolled();
	}
	
	public OnScrollChangedListener listener;
	
	public SidebarListView(Context context) {
		super(context);
	}

	public SidebarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SidebarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrolled();
		}
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener l) {
		listener = l;
	}
}
