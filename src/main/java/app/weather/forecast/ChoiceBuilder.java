/*
 * Shows a one-off list of choices as an anchored popup or as a dialog, and reports the picked
 * entry to an optional listener. Callers construct it with an Activity, supply either a string
 * array or a ListAdapter (the adapter wins if both are set), optionally anchor it to a view and
 * set a listener, then call show(). show() picks a PopupMenu, a ListPopupWindow or an AlertDialog
 * from the anchor and the API level. When the chosen UI closes, reset() drops the activity, anchor
 * and items, so the builder has to be filled again before another show().
 */
package app.weather.forecast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import jp.co.valvolix.weathernow.R;

/**
 * Each setter returns this so calls can be chained before show().
 */
public final class ChoiceBuilder {

    /**
     * Callback for the chosen entry; with a string array it gets the array index, with an adapter
     * it gets the item id cut to int.
     */
    public interface ItemSelectListener {

        void onItemSelected(int which);
    }

    /* 表示元の Activity */
    public Activity mActivity;

    /**
     * Null means no popup can be anchored, and show() falls back to a dialog.
     */
    public View mAnchorView;

    /* 選択肢 */
    public CharSequence[] mItems;

    /**
     * When non-null this is used in every show path and mItems is ignored.
     */
    public ListAdapter mAdapter;

    /**
     * May be null; a selection then just closes the UI without any callback.
     */
    public ItemSelectListener mListener;

    public ChoiceBuilder(Activity activity) {
        mActivity = activity;
    }

    /**
     * findViewById returns null if the id is not in the activity's current layout, which later
     * makes show() use a dialog.
     */
    public ChoiceBuilder anchorTo(int id) {
        View anchor = mActivity.findViewById(id);
        mAnchorView = anchor;

        return this;
    }

    public ChoiceBuilder setItemsRes(int resId) {
        mItems = mActivity.getResources().getTextArray(resId);

        return this;
    }

    public ChoiceBuilder setAdapter(ListAdapter adapter) {
        mAdapter = adapter;

        return this;
    }

    /**
     * Accepts the item source as an untyped value, for example from a generic caller, and routes
     * it to the matching setter by runtime type.
     */
    public ChoiceBuilder setItemsAny(Object items) {
        if (items instanceof CharSequence[]) {
            setItems((CharSequence[]) items);
        } else if (items instanceof ListAdapter) {
            setAdapter((ListAdapter) items);
        } else {
            try {
                // Anything else is turned into a string and parsed as an int resource id, so both
                // an Integer and a digit string reach setItemsRes.
                setItemsRes(Integer.valueOf(items.toString()));
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException(
                        "Only support CharSequence[], ListAdapter, and int/Integer", ex);
            }
        }

        return this;
    }

    public ChoiceBuilder setItems(CharSequence[] items) {
        mItems = items;

        return this;
    }

    public ChoiceBuilder setListener(ItemSelectListener listener) {
        mListener = listener;

        return this;
    }

    /**
     * Chooses the presentation: with an anchor, API 14+ uses showPopupMenu and API 11–13 uses
     * showPopupMenuLegacy; with no anchor, or on older devices, a dialog is shown.
     */
    public void show() {
        if (mAnchorView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                showPopupMenu();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                showPopupMenuLegacy();
                return;
            }
        }
        showDialog();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void showPopupMenu() {
        // PopupMenu can only show plain titles, so an adapter goes to a ListPopupWindow instead.
        if (mAdapter == null) {
            PopupMenu popup = new PopupMenu(mActivity, mAnchorView);

            Menu menu = popup.getMenu();
            for (int i = 0; i < mItems.length; i++) {
                // Group 1, with the item id and order both set to the array index, so getItemId()
                // in the click handler returns the index; for example, the third entry reports 2.
                menu.add(1, i, i, mItems[i]);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (mListener != null) {
                        mListener.onItemSelected(item.getItemId());
                    }
                    // Returning true marks the click as handled; the popup then closes, and its
                    // dismiss listener calls reset().
                    return true;
                }
            });
            // OnDismissListener is only available from API 14, which is why this path is split
            // from the Honeycomb one.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

                @Override
                public void onDismiss(PopupMenu menu) {
                    reset();
                }
            });

            popup.show();
        } else {
            showListPopup();
        }
    }

    public final void showDialog() {
        // The adapter dialog reports adapter ids instead of positions, so it is built separately.
        if (mAdapter != null) {
            showAdapterDialog();
        } else {
            // A list set through setItems dismisses the dialog on a tap, so the dismiss listener
            // below runs after each selection.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setItems(mItems,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onItemSelected(which);
                            }
                        }
                    });
            Dialog dialog = builder.create();
            // Also covers closing without a choice, for example via back, so state is cleared
            // either way.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    reset();
                }
            });
            dialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void showPopupMenuLegacy() {
        // Same menu as showPopupMenu, but PopupMenu.OnDismissListener is not used on this API
        // level.
        if (mAdapter == null) {
            PopupMenu popup = new PopupMenu(mActivity, mAnchorView);

            Menu menu = popup.getMenu();
            for (int i = 0; i < mItems.length; i++) {
                menu.add(1, i, i, mItems[i]);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (mListener != null) {
                        mListener.onItemSelected(item.getItemId());
                    }
                    // With no dismiss hook, reset happens here on a click only; closing the popup
                    // without picking leaves the fields set.
                    reset();
                    return true;
                }
            });
            popup.show();
        } else {
            showListPopup();
        }
    }

    /**
     * The listener receives the clicked item's id, as from the list popup.
     */
    public final void showAdapterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setAdapter(mAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onItemSelected((int) mAdapter.getItemId(which));
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                reset();
            }
        });
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void showListPopup() {
        // Anchored list for adapter content; the listener gets the adapter's row id, not its
        // position.
        final ListPopupWindow popup = new ListPopupWindow(mActivity);
        popup.setAnchorView(mAnchorView);
        popup.setAdapter(mAdapter);
        // ListPopupWindow does not size itself to its content here, so a fixed width from
        // resources is used.
        popup.setWidth(mActivity.getResources().getDimensionPixelSize(
                R.dimen.popupmenu_width));
        // Modal, so touches outside go to the popup and close it instead of reaching the views
        // behind it.
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The long row id is cast to int, so ids beyond the int range get truncated.
                    mListener.onItemSelected((int) id);
                }
                // ListPopupWindow does not close itself on item click; dismissing here fires the
                // dismiss listener and with it reset().
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                reset();
            }
        });
        popup.show();
    }

    /**
     * Drops the activity, anchor and string items once the UI has closed; the adapter and listener
     * are left as they are.
     */
    public final void reset() {
        mActivity = null;
        mAnchorView = null;
        mItems = null;
    }
}
