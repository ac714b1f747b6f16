/*
 * Serves two uses. Launched as a screen, onCreate lists the local contacts that are registered and
 * have a QuickBlox id, stores the tapped contact's id as "currentuserquickbloxid" and starts a
 * video call. Built with the Context constructor, it sets context so that startCall can run
 * without onCreate, reading the same pref. startCall turns the stored id into a single opponent
 * and starts a QuickBlox WebRTC session of video or audio type.
 */
package com.midatec.techbharat.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.midatec.techbharat.R;
import com.midatec.techbharat.db.MySQLDatabase;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.Collections;
import java.util.HashMap;

/**
 * Video calls. As a screen it lists the registered contacts that have a QuickBlox id and calls
 * the one tapped; built with a Context, it only calls the current receiver
 * ("currentuserquickbloxid") through startCall.
 */
public class OpponentsActivity extends AppCompatActivity {

    /**
     * startCall needs this: the Context constructor sets it for direct calls, and onCreate sets it
     * to the activity itself.
     */
    Context context;

    public OpponentsActivity() {
    }

    public OpponentsActivity(Context context) {
        this.context = context;
    }

    public static void start(Context context, boolean isRunForCall) {
        Intent intent = new Intent(context, OpponentsActivity.class);
        intent.putExtra("isRunForCall", isRunForCall);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opponents);
        context = this;
        ListView listView = (ListView) findViewById(R.id.listcontactlist);
        // The condition quickbloxid not in ('0','') hides contacts without an id. A NULL
        // quickbloxid also fails this test in SQL, so those rows are hidden too.
        final SimpleCursorAdapter adapter = SearchContactActivity.contactAdapter(this, new MySQLDatabase(this).getReadableDatabase()
                .rawQuery("SELECT rowid AS _id, * FROM Contact_Detail where status='1' and quickbloxid not in ('0','') order by name", null));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor contact = (Cursor) adapter.getItem(position);
                // The receiver goes into the prefs because startCall reads it only from there.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("currentuserquickbloxid", contact.getString(contact.getColumnIndex("quickbloxid"))).commit();
                startCall(true);
            }
        });
    }

    /**
     * Calls the current receiver's QuickBlox id; a receiver without one can't be called.
     */
    public void startCall(boolean isVideoCall) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int opponent;
        try {
            // A missing pref gives "0", and text that is not an integer, such as an empty string,
            // also becomes 0; both cases end at the toast below.
            opponent = Integer.parseInt(preferences.getString("currentuserquickbloxid", "0"));
        } catch (NumberFormatException e) {
            opponent = 0;
        }
        if (opponent == 0) {
            Toast.makeText(context, "This contact can't take video calls yet", Toast.LENGTH_SHORT).show();
            return;
        }
        QBRTCTypes.QBConferenceType type = isVideoCall
                ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
        // The session has exactly one opponent, the stored receiver, and the empty map below is
        // sent as the call's user info.
        QBRTCSession session = QBRTCClient.getInstance(context).createNewSessionWithOpponents(Collections.singletonList(opponent), type);
        session.startCall(new HashMap<String, String>());
        Toast.makeText(context, "Calling...", Toast.LENGTH_SHORT).show();
    }
}
