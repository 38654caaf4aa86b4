/*
 * Gives each TabHost tab an empty view with zero minimum size, holding the Context only weakly.
 */
package app.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

import java.lang.ref.WeakReference;

/**
 * タブコンテンツとして空のViewを生成するファクトリクラスです。
 */
public final class ContextTabFactory implements TabHost.TabContentFactory {
	public final WeakReference<Context> contextRef;

	public ContextTabFactory(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public View createTabContent(String tag) {
		// Returns null once the Context has been collected.
		Context context = contextRef.get();
		if (context == null) {
			return null;
		} else {
			View view = new View(context);
			view.setMinimumWidth(0);
			view.setMinimumHeight(0);
			return view;
		}

	}
}
