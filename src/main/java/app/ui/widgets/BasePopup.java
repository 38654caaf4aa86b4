/*
 * Wraps a PopupWindow tied to an anchor view for subclasses to show. The constructor creates the
 * window, makes outside touches dismiss it, gets the window manager and calls the initWindow hook.
 * setContentView must come before display, which runs onPrepare and then applies background,
 * wrap-content size and touch and focus flags before setting the content again.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

    public final PopupWindow popupWindow;
    public final View anchor;
    public final WindowManager windowManager;
    public View contentView;
    /**
     * When left null, display installs an empty BitmapDrawable instead.
     */
    public Drawable background = null;


    /**
     * Create a popup
     *
     * @param anchor    Anchor view
     */
    public BasePopup(View anchor)
    {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());

        //Dismiss on outside touch
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // The popup receives ACTION_OUTSIDE because display makes it outside-touchable.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();

                    return true;
                }

                return false;
            }
        });

        windowManager = (WindowManager)anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are assigned.
        initWindow();
    }

    /**
     * Dismiss the popup
     */
    public void dismiss ()
    {
        popupWindow.dismiss();
    }

    public void onPrepare() {

    }

    public void display () {
        if (this.contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        // Runs before the window settings below, so a subclass can set background here.
        onPrepare();

        if (background == null)
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        else
            popupWindow.setBackgroundDrawable(background);
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);


        popupWindow.setContentView(this.contentView);
    }



    /**
     * Set content view
     *
     * @param root Root view
     */
    public void setContentView(View root) {
        this.contentView = root;
        popupWindow.setContentView(root);
    }


    /**
     * Hook for initializing the window
     */
    public void initWindow() {

    }

}
