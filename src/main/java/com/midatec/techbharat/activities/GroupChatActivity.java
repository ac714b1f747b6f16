package com.midatec.techbharat.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.midatec.techbharat.R;
import com.squareup.picasso.Picasso;

/**
 * A group's chat: the open chat's screen, with the group's name, members and icon in the toolbar
 * and its messages under the group's srno (extra or pref "firebaseid").
 */
public class GroupChatActivity extends OpenChatActivity {

    public GroupChatActivity() {
        myflag = 3;
    }

    @Override
    String showChat() {
        ((TextView) toolbar.findViewById(R.id.tvappname)).setText(group("grp_name"));
        ((TextView) toolbar.findViewById(R.id.tvstatus)).setText(group("grp_member").replace("-", ""));
        String icon = group("grp_img");
        if (icon.length() > 7) {
            Picasso.with(this).load(icon).into((ImageView) findViewById(R.id.cirprofile_img));
        }
        return group("firebaseid");
    }

    private String group(String key) {
        String value = getIntent().getStringExtra(key);
        return value != null ? value : preferences.getString(key, "");
    }
}
