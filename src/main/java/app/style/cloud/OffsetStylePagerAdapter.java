/*
 * Presents the parent pager without its first page. The count drops by one and each position is
 * shifted up by one before it reaches the parent, so position 0 shows the parent's page 1.
 */
package app.style.cloud;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class OffsetStylePagerAdapter extends StylePagerAdapter {

    /**
     * コンストラクタ。
     *
     * @param activity アクティビティ
     */
    public OffsetStylePagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // With the parent's three pages this returns 2.
        return super.getCount() - 1;
    }

    /** {@inheritDoc} */
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position + 1);
    }

    /** {@inheritDoc} */
    @Override
    public Fragment createFragment(int index) {
        return super.createFragment(index + 1);
    }
}
