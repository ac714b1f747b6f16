package com.midatec.techbharat.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.midatec.techbharat.R;

import java.util.List;

/**
 * Spinner adapter for the leader list's filter ("Who To Follow", "Following").
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, List<String> items) {
        super(context, R.layout.spinner_item, items);
        setDropDownViewResource(R.layout.spinner_item);
    }
}
