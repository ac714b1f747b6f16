package com.midatec.techbharat.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midatec.techbharat.R;
import com.midatec.techbharat.adapters.LeaderPageAdapter;

/**
 * A leader's page: the Wall tab (name and info) and the Follow tab (picture), for the leader last
 * stored in the prefs by the leader list.
 */
public class LeaderInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leader_info, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.leadertabs);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.leaderpager);
        tabLayout.addTab(tabLayout.newTab().setText("Wall"));
        tabLayout.addTab(tabLayout.newTab().setText("Follow"));
        viewPager.setAdapter(new LeaderPageAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }
}
