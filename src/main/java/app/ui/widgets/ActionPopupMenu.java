/*
 * Builds a popup that lists added items as rows, with an up or down arrow pointing at the anchor
 * view. Items are collected by addItem and turned into views only when showAt runs. showAt first
 * lets the base class prepare the window, then rebuilds the rows, measures the content at its
 * natural size and picks x and y from the anchor's screen rectangle and the display size. It then
 * places the arrow, picks an animation and shows the window. The constructor sets the content
 * view, which display requires.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.valvolix.weathernow.R;

/**
 * 矢印付きのポップアップメニューを実装するクラス
 */
public class ActionPopupMenu extends BasePopup {

    /**
     * Receives one row per item; addItemViews empties and refills it on every showAt.
     */
    public ViewGroup trackContainer;
    public final View rootView;
    public final ImageView arrowUp;
    public final ImageView arrowDown;
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * createItemView casts the inflated root to LinearLayout, so this layout must have a
     * LinearLayout root; its icon and title children are optional.
     */
    public int itemLayoutId  = R.layout.action_item_selector;

    // 1: left, 2: right, 3: center, 4: reflect, 5: 矢印の位置から自動判定
    public int position;


    /**
     * showAt shrinks this view's height when the content is taller than the space beside the
     * anchor.
     */
    public ScrollView scroller;

    /**
     * List order is row order; adding the same item twice gives two rows.
     */
    public ArrayList<PopupMenuItem> items = new ArrayList<>();

    public ActionPopupMenu(View anchor) {
        super(anchor);

        context = anchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so showAt gives it wrap-content layout params before measuring
        // it.
        rootView = inflater.inflate(R.layout.popup, null);
        arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView)rootView.findViewById(R.id.arrow_up);
        setContentView(rootView);
        trackContainer = (ViewGroup) rootView.findViewById(R.id.tracks);
        scroller = (ScrollView) rootView.findViewById(R.id.scroller);
        // Defaults to automatic selection, which places the animation by where the arrow falls on
        // screen.
        position = 5;
    }

    public void addItem(PopupMenuItem item)
    {
        this.items.add(item);

    }

    /**
     * Replaces the views of earlier calls with one view per item, so showing the popup again
     * lists each item once.
     */
    public final void addItemViews() {

        trackContainer.removeAllViews();
        // Add Items
        for (int i = 0; i < items.size(); i++) {
            View item = createItemView(items.get(i).getTitle(), items.get(i).getIcon(), items.get(i).getListener());
            item.setFocusable(true);
            item.setClickable(true);
            trackContainer.addView(item);

        }
    }

    /**
     * itemLayoutIdで指定されたitemLayoutをインフレートし，View.OnClickListenerを設定する
     * */
    public final View createItemView(String text, Drawable icon, View.OnClickListener listener) {
    // A null parent means the row gets its layout params when trackContainer adds it.
    LinearLayout itemContainer = (LinearLayout) inflater.inflate(
            itemLayoutId, null);
        // If the layout has no icon view, the exception from the null lookup is ignored and the
        // row is left as inflated.
        try {
            ImageView iconView = (ImageView) itemContainer
                    .findViewById(R.id.icon);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        try {
            TextView titleText = (TextView) itemContainer
                    .findViewById(R.id.title);
            // A null title hides the title view so the row does not reserve an empty text line.
            if (text != null) {
                titleText.setText(text);
            } else {

                titleText.setVisibility(View.GONE);
            }
        } catch (Exception e2) {
        }
        // With no listener the row has no click handler, though addItemViews still marks it
        // clickable.
        if (listener != null)
            itemContainer.setOnClickListener(listener);

        return itemContainer;
    }


    /**
     * Takes effect at the next showAt; values other than 1 to 5 leave the window's previous
     * animation style in place.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets the window's animation from position and onTop; onTop selects the pop-up style, and
     * otherwise the pop-down style is used.
     */
    public final void updateAnimation(int screenWidth, int anchorCenterX, boolean onTop) {

        // The arrow's left edge; e.g. centre 300 and arrow width 20 give 290.
        int arrowPos = anchorCenterX - arrowUp.getMeasuredWidth() / 2;

        switch (position) {
            case 1: // left
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
                break;

                case 3: // center
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
                    break;

                case 2: // right
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
                            : R.style.Animations_PopDownMenu_Right);
                    break;

                case 4: // reflect
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
                            : R.style.Animations_PopDownMenu_Reflect);
                    break;

                case 5: // auto

                    // Integer division, e.g. width 1080 gives 270: arrowPos 200 is left, 500 is
                    // centre, and 810 is right because it is not below 810.
                    int quarter = screenWidth / 4;

                    if (arrowPos <= quarter) {
                        popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
                                : R.style.Animations_PopDownMenu_Left);
                    } else if (arrowPos > quarter && arrowPos < 3 * quarter) {
                        popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                                : R.style.Animations_PopDownMenu_Center);
                    } else {
                        popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
                                : R.style.Animations_PopDownMenu_Right);
                    }

                    break;

                }
            }

    /**
     * アンカーの座標及びサイズから，PopupMenuの表示座標を決定し、アニメーション付きでPopupMenuを表示する
     */
    public void showAt() {

        // Runs first so the window's background, size, touch flags and content are set before it
        // is positioned; it throws if no content view was set.
        display();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        // Rows are rebuilt before measuring so the measured size includes every item.
        addItemViews();

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // UNSPECIFIED in both directions lets the content report its full natural size, which the
        // placement below relies on.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int xPos, yPos;
        int rootHeight = rootView.getMeasuredHeight();
        int rootWidth = rootView.getMeasuredWidth();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        //表示座標の決定
        if (anchorRect.left + rootWidth > screenWidth) {
            // Right-aligns popup and anchor when the popup would run off the right edge, e.g. left
            // 900, anchor width 100, popup 300, screen 1080 gives 700.
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
            // A wider anchor centres the popup under it; otherwise the popup starts at the
            // anchor's left edge.
            xPos = (anchor.getWidth() > rootWidth) ? anchorRect.centerX() - (rootWidth / 2)
                    : anchorRect.left;
        }

        int dyTop = anchorRect.top;
        // Space below the anchor, measured from its bottom edge to the display height.
        int dyBottom = screenHeight - anchorRect.bottom;

        // The popup goes above only when there is strictly more room above; a tie places it below.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        if (onTop) {
            // Content taller than the room above is pinned at a fixed y and its scroller cut to
            // that room minus the anchor height, e.g. 400 minus 50 gives 350.
            if (rootHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyTop - anchor.getHeight();
            } else {
                // The popup's bottom edge meets the anchor's top edge.
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // The popup's top edge meets the anchor's bottom edge, and its scroller is capped at
            // the room below if the content is taller.
            yPos = anchorRect.bottom;

            if (rootHeight > dyBottom) {
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyBottom;
            }
        }

        //矢印の位置を設定
        setArrowPosition(onTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX()-xPos);

        // Receives the anchor centre as a screen coordinate, while the arrow margin was given
        // relative to xPos.
        updateAnimation(screenWidth, anchorRect.centerX(), onTop);

        // With NO_GRAVITY, xPos and yPos are offsets from the window's top-left corner.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);


    }

    /**
     * 矢印の位置を変える
     * */
    public final void setArrowPosition(int arrowUpOrDown, int margin) {

        // Only R.id.arrow_up selects the up arrow; any other id shows the down arrow.
        ImageView showArrow = (arrowUpOrDown == R.id.arrow_up) ? arrowUp
                : arrowDown;
        ImageView hideArrow = (arrowUpOrDown == R.id.arrow_up) ? arrowDown
                : arrowUp;

        // The up arrow's width serves both arrows; it is nonzero only after measuring, which
        // showAt does before calling here.
        final int arrowWidth = arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
                .getLayoutParams();

        // Centres the arrow on the anchor: anchor centre 500 and popup x 400 give margin 100, and
        // a 20-wide arrow gets a left margin of 90.
        param.leftMargin = margin - arrowWidth / 2;

        // INVISIBLE rather than GONE keeps the hidden arrow occupying its layout space.
        hideArrow.setVisibility(View.INVISIBLE);
    }

}
