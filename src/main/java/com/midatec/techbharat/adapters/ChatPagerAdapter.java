/*
 * Supplies the four chat tabs of a view pager: getItem builds a contacts, private, group or open
 * chat fragment for each position, getPageTitle reads the matching label from tabTitles, and
 * getCount reports the tab count passed in by the caller. FragmentStatePagerAdapter may destroy
 * and recreate pages, and each getItem call returns a new instance rather than a kept one.
 */
package com.midatec.techbharat.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.midatec.techbharat.fragments.ContactListFragment;
import com.midatec.techbharat.fragments.FragmentGroupChat;
import com.midatec.techbharat.fragments.FragmentOpenChat;
import com.midatec.techbharat.fragments.FragmentPrivateChat;

/**
 *
 *      Adapter for the chat tabs viewpager
 */
public class ChatPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles are indexed by position, so their order must match the cases in getItem.
     */
    private String[] tabTitles = {"Contacts", "Private Chat", "Group Chat", "Open Chat"};
    int mNumOfTbs;

    public ChatPagerAdapter(FragmentManager fm, int mNumOfTbs) {
        super(fm);
        this.mNumOfTbs = mNumOfTbs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:

                ContactListFragment contactListFragment = new ContactListFragment();
                return contactListFragment;
            case 1:

                FragmentPrivateChat fragmentPrivateChat = new FragmentPrivateChat();
                return fragmentPrivateChat;
            case 2:

                FragmentGroupChat fragmentGroupChat = new FragmentGroupChat();
                return fragmentGroupChat;
            case 3:

                FragmentOpenChat fragmentOpenChat = new FragmentOpenChat();
                return fragmentOpenChat;

            default:
                break;
        }
        // Reached only for positions outside 0 to 3, which return null.
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return mNumOfTbs;
    }
}
