/*
 * Supplies the two pages of the leader view pager, a wall page at position 0 and a follow page at
 * position 1, each created new whenever the pager asks for it; the page count comes from the
 * caller.
 */
package com.midatec.techbharat.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.midatec.techbharat.fragments.LeaderFollowFragment;
import com.midatec.techbharat.fragments.LeaderWallFragment;

/**
 *      Adapter for the leader viewpager
 */
public class LeaderPageAdapter extends FragmentStatePagerAdapter {

    int mNumOfTbs;
    public LeaderPageAdapter(FragmentManager fm, int mNumOfTbs) {
        super(fm);
        this.mNumOfTbs = mNumOfTbs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                LeaderWallFragment leaderWallFragment = new LeaderWallFragment();
                return leaderWallFragment;
            case 1:

                LeaderFollowFragment leaderFollowFragment = new LeaderFollowFragment();
                return leaderFollowFragment;

            default:
                break;
        }
        // Any position other than 0 or 1 ends here and returns null, so pages exist only for
        // counts up to two.
        return fragment;

    }

    @Override
    public int getCount() {
        return mNumOfTbs;
    }
}
