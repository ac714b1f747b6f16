/*
 * Displays the fragment_leader_invite layout and holds no logic of its own.
 */
package com.midatec.techbharat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midatec.techbharat.R;

public class LeaderInviteFragment extends Fragment {

    /**
     * Inflates without attaching to the container, since the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_leader_invite, container, false);
    }


}
