/*
 * Shows a leader's name and info text, read from the default shared preferences under "leadername"
 * and "leaderinfo". If these keys are unset, the name is empty and the info reads "No Information
 * Available". The values are read once in onCreateView, so later changes appear only when the view
 * is created again.
 */
package com.midatec.techbharat.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatec.techbharat.R;

public class LeaderWallFragment extends Fragment {
    View v;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    TextView tv1,tv2;

    public LeaderWallFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_leader_wall, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        String leaderInfo=preferences.getString("leaderinfo","No Information Available");
        String leaderName=preferences.getString("leadername","");
        tv1=(TextView)v.findViewById(R.id.tvname);
        tv2=(TextView)v.findViewById(R.id.tvtxt);
        tv1.setText(leaderName);
        tv2.setText(leaderInfo);
        return v;
    }

}
