/*
 * Shows a single image whose source is the string saved under "leaderid" in the default shared
 * preferences. The string is handed to Picasso's load as it stands, with "1" used when no value
 * has been saved.
 */
package com.midatec.techbharat.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midatec.techbharat.R;
import com.squareup.picasso.Picasso;

public class LeaderFollowFragment extends Fragment {

    ImageView iv;
    View rootView;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_leader_follow, container, false);

        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor=preferences.edit();
        // The value goes straight to Picasso below, so it has to be a path or URL that Picasso can
        // load.
        String lederId=preferences.getString("leaderid","1");

        iv=(ImageView)rootView.findViewById(R.id.imageleader);
        Picasso.with(getActivity()).load(lederId).into(iv);

        return rootView;
    }
}
