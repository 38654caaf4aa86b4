/*
 * Mutable holder for one popup menu row's title, icon and click listener, which ActionPopupMenu
 * reads when it builds its row views.
 */
package app.ui.widgets;

import android.graphics.drawable.Drawable;
import android.view.View;

public class PopupMenuItem
{

    /**
     * A null icon or title hides that part of the row, and a null listener leaves the row with no
     * click handler.
     */
    public Drawable icon;
    public String title;
    public View.OnClickListener listener;

    public PopupMenuItem()
    {
    }


    public PopupMenuItem(String title, Drawable icon, View.OnClickListener listener)
    {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }

    public Drawable getIcon()
    {
        return this.icon;
    }

    public View.OnClickListener getListener()
    {
        return this.listener;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public void setListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
