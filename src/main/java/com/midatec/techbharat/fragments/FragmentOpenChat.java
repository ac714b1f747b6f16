/*
 * Inflates the Open Chat tab and starts OpenChatActivity when its button is tapped; the fragment
 * keeps no state of its own.
 */
package com.midatec.techbharat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midatec.techbharat.R;
import com.midatec.techbharat.activities.OpenChatActivity;

/**
 * The Open Chat tab: enters the one room that every user shares.
 */
public class FragmentOpenChat extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_open_chat, container, false);
        view.findViewById(R.id.btnopenchat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OpenChatActivity.class));
            }
        });
        return view;
    }
}
