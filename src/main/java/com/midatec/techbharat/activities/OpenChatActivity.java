/*
 * Runs one chat room over a single Firebase key, which showChat supplies during onCreate.
 * GroupChatActivity overrides showChat and myflag to reuse this screen for a group.
 * lerMessagensFirebase builds a ChatFirebaseAdapter over that key, and onClick pushes each new
 * ChatModel under it, where the adapter shows it. onStart passes "Online" to
 * Status.callNotification and stores the key as "CHAT_REFERENCE", and onPause calls
 * callNotification again with Status.createImgName().
 */
package com.midatec.techbharat.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.midatec.techbharat.Classes.Status;
import com.midatec.techbharat.R;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The open chat: one public room that every user shares, on the chat screen's layout. Messages
 * are read and sent as in ChatActivity, under this room's Firebase key, which is also stored as
 * "CHAT_REFERENCE" for the adapter's selection toolbar.
 */
public class OpenChatActivity extends AppCompatActivity implements View.OnClickListener, ClickListenerChatFirebase {

    /**
     * Firebase key of the shared room; every user who opens this screen reads and writes under it.
     */
    static final String OPEN_CHAT = "open_chat";
    /**
     * Tells ChatFirebaseAdapter which activity asks for more messages: 2 is this one.
     */
    int myflag = 2;
    String CHAT_REFERENCE;
    SharedPreferences preferences;
    UserModel userModel;
    Toolbar toolbar;
    EmojiconEditText edMessage;
    RecyclerView rvListMessage;
    LinearLayoutManager mLinearLayoutManager;
    DatabaseReference mFirebaseDatabaseReference;
    Status status = new Status();

    @Override
    protected void onStart() {
        status.callNotification("Online", getApplicationContext());
        // onStart runs after onCreate, so CHAT_REFERENCE is already set. The pref is rewritten on
        // each start, so it names the room that was last brought to the front.
        preferences.edit().putString("CHAT_REFERENCE", CHAT_REFERENCE).commit();
        super.onStart();
    }

    @Override
    protected void onPause() {
        status.callNotification(status.createImgName(), getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        toolbar.findViewById(R.id.btnvideo).setVisibility(View.GONE);
        toolbar.findViewById(R.id.tvback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), Chatting_Activity.class));
                finish();
            }
        });

        // This must come after toolbar and preferences are set, because showChat writes into the
        // toolbar and GroupChatActivity's version reads the prefs.
        CHAT_REFERENCE = showChat();

        edMessage = (EmojiconEditText) findViewById(R.id.editTextMessage);
        findViewById(R.id.buttonMessage).setOnClickListener(this);
        new EmojIconActions(this, findViewById(R.id.contentRoot), edMessage, (ImageView) findViewById(R.id.buttonEmoji)).ShowEmojIcon();
        rvListMessage = (RecyclerView) findViewById(R.id.messageRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom.
        mLinearLayoutManager.setStackFromEnd(true);
        // Missing prefs give the text "null", not a null reference. userModel must exist before
        // lerMessagensFirebase, which passes its name to the adapter.
        userModel = new UserModel(preferences.getString("srno_sender", "null"), preferences.getString("user_image", "null"), "UID");
        lerMessagensFirebase(10);
    }

    /**
     * Names the room in the toolbar and returns its Firebase key.
     */
    String showChat() {
        ((TextView) toolbar.findViewById(R.id.tvappname)).setText("Open Chat");
        ((TextView) toolbar.findViewById(R.id.tvstatus)).setText("Everyone's room");
        return OPEN_CHAT;
    }

    /**
     * Shows the last limit messages; the adapter's Load more calls this again with twice the limit.
     */
    public void lerMessagensFirebase(int limit) {
        // Each call builds a new adapter and replaces the old one, so Load more with a limit of 20
        // reloads the room's last 20 messages rather than appending 10 more.
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        final ChatFirebaseAdapter firebaseAdapter = new ChatFirebaseAdapter(this, mFirebaseDatabaseReference.child(CHAT_REFERENCE),
                userModel.getName(), this, myflag, limit);
        // Scrolling to each inserted batch brings the list down to a newly arrived message.
        firebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rvListMessage.scrollToPosition(positionStart);
            }
        });
        rvListMessage.setLayoutManager(mLinearLayoutManager);
        rvListMessage.setAdapter(firebaseAdapter);
    }

    @Override
    public void onClick(View view) {
        // As in ChatActivity, a box of one character or less is not sent.
        if (edMessage.getText().length() > 1) {
            // hh together with aa gives a 12-hour clock, so 14:15 is stored as "02:15 PM" after
            // the day-month-year date.
            String time = new SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(new Date());
            // push() makes a new child key for each message under the room, and the null file
            // marks a plain text message.
            mFirebaseDatabaseReference.child(CHAT_REFERENCE).push().setValue(new ChatModel(userModel, edMessage.getText().toString(), time, null));
            // The box is cleared only after sending, so a message that is too short stays in it.
            edMessage.setText(null);
        }
    }

    @Override
    public void clickImageChat(View view, int position, String nameUser, String urlPhotoUser, String urlPhotoClick) {
        Intent intent = new Intent(this, ImageVideoScreenActivity.class);
        intent.putExtra("nameUser", nameUser);
        intent.putExtra("urlPhotoUser", urlPhotoUser);
        intent.putExtra("urlPhotoClick", urlPhotoClick);
        startActivity(intent);
    }

    @Override
    public void clickImageMapChat(View view, int position, String latitude, String longitude) {
        // The coordinates go into the geo URI unchanged, so a map app receives, for example,
        // "geo:28.6,77.2".
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude)));
    }
}
