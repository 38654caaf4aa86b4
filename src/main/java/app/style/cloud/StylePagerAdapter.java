package app.style.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Keeps one fragment slot and one saved-state slot per page position. A slot is null when that
 * page has no live fragment or no saved state.
 */
public class StylePagerAdapter extends android.support.v4.view.PagerAdapter {

    public static final String TAG = StylePagerAdapter.class.getSimpleName();

    public final android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Collects adds and removals across calls until finishUpdate commits them once.
     */
    public android.support.v4.app.FragmentTransaction currentTransaction = null;

    public ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public Fragment currentPrimaryItem = null;
    public final Intent intent;

    /**
     * コンストラクタ。
     *
     * @param activity アクティビティ
     */
    public StylePagerAdapter(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
        intent = activity.getIntent();
    }

    /** {@inheritDoc} */
    @Override
    public void startUpdate(ViewGroup container) {
    }

    /** {@inheritDoc} */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (fragments.size() > position) {
            // Reuses a fragment that restoreState restored or that was never destroyed.
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = createFragment(position);
        // State saved when the page was destroyed is applied before the fragment is added.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads with nulls so set(position) does not throw when pages are created out of order.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start out as non-primary. Only setPrimaryItem turns the flag on, for the current page.
        fragment.setMenuVisibility(false);
        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Same null padding, so any destroyed position can hold its state.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        // Clearing the slot makes instantiateItem build a fresh fragment from the saved state next time.
        fragments.set(position, null);

        currentTransaction.remove(fragment);
    }

    /** {@inheritDoc} */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Flags change only when the primary item changes. The old item is turned off before the
        // new one is turned on.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void finishUpdate(ViewGroup container) {
        // Nothing is committed when no page was added or removed since the last call.
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /** {@inheritDoc} */
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // Saved states go under "states". Each live fragment goes under "f" plus its position,
        // e.g. "f2" for the third page. Returns null when there is nothing to save.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        String key;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    /** {@inheritDoc} */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle. A missing "states" array leaves savedStates
            // empty.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key.startsWith("f")) {
                    // Reverses the key format of saveState: "f2" gives index 2.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        // The slot stays null, so instantiateItem creates that page anew.
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // Three fixed pages in the order SELECT, LOCAL, CLOUD. getPageTitle and createFragment must use the
        // same order.
        return 3;
    }

    /** {@inheritDoc} */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
        case 0:
            return "SELECT";
        case 1:
            return "LOCAL";
        case 2:
            return "CLOUD";
        default:
        }
        return null;
    }

    /**
     * フラグメントを作成する。
     * サブクラスでオーバーライドすることで、フラグメントのインデックスをオフセットできる。
     */
    public Fragment createFragment(int index) {
        // An index outside 0 to 2 returns null.
        switch (index) {
            case 0:
                return StyleSelectFragment.newInstance(intent);
            case 1:
                return new StylePickerFragment();
            case 2:
                return new StyleCloudFragment();
            default:
        }
        return null;
    }
}
