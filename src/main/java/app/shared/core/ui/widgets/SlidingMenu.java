package app.shared.core.ui.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side menu that slides in over the activity's content: the support library's DrawerLayout holds
 * the content and the menu. The menu states are those the callers test: 0 closed, 4 opening or
 * closing, 8 open.
 */
public class SlidingMenu {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    private final Activity activity;
    private final DrawerLayout drawer;
    private final FrameLayout content;
    private View menu;
    private View activeView;

    /**
     * Makes the menu the activity's content view. side and mode are the callers' layout choices;
     * the menu always opens from the left over the content.
     */
    public SlidingMenu(Activity activity, int side, int mode) {
        this.activity = activity;
        this.drawer = new DrawerLayout(activity);
        this.content = new FrameLayout(activity);
        drawer.addView(content, new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
        activity.setContentView(drawer);
    }

    public void setContent(int layoutResId) {
        content.removeAllViews();
        activity.getLayoutInflater().inflate(layoutResId, content, true);
    }

    public void setMenu(View view) {
        if (menu != null) drawer.removeView(menu);
        menu = view;
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                (int) (activity.getResources().getDisplayMetrics().density * 240 + 0.5f),
                DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START);
        view.setBackgroundColor(0xff202428);
        drawer.addView(view, params);
    }

    public View getMenuView() {
        return menu;
    }

    /** Marks the row at position as the selected screen. */
    public void setActiveView(View view, int position) {
        if (activeView != null) activeView.setBackgroundColor(0);
        activeView = view;
        view.setBackgroundColor(0xff3a4046);
    }

    public int getMenuState() {
        if (menu == null) return STATE_CLOSED;
        if (drawer.isDrawerOpen(menu)) return STATE_OPEN;
        return drawer.isDrawerVisible(menu) ? STATE_OPENING : STATE_CLOSED;
    }

    public void openMenu() {
        if (menu != null) drawer.openDrawer(menu);
    }

    public void closeMenu() {
        if (menu != null) drawer.closeDrawer(menu);
    }

    public void toggleMenu() {
        if (getMenuState() == STATE_CLOSED) openMenu();
        else closeMenu();
    }

    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putBoolean("open", getMenuState() == STATE_OPEN);
        return state;
    }

    /** Takes the activity's saved state, where the caller put saveState() as "sidebar.layout_state". */
    public void restoreState(Bundle savedInstanceState) {
        Bundle state = savedInstanceState.getBundle("sidebar.layout_state");
        if (state != null && state.getBoolean("open") && menu != null) {
            drawer.openDrawer(menu, false);
        }
    }
}
