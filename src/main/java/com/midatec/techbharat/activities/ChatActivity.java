/*
 * Runs a one-to-one chat screen. It reads the sender and receiver from the default
 * SharedPreferences and joins their serial numbers into a chat key. It then streams that key's
 * messages from Firebase Realtime Database into a RecyclerView. Typed text and forwarded text are
 * pushed to Firebase, and a summary row is written to a local SQLite table. Gallery images are
 * downsampled and videos are uploaded to Firebase Storage, then posted as chat entries carrying
 * the download URL. Block and mute state live in SQLite rows keyed by the chat key and drive both
 * the menu titles and whether messages are shown. Presence goes out through Status on create,
 * start and pause, and the receiver's "time" value is shown in the toolbar.
 */
package com.midatec.techbharat.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.midatec.techbharat.Classes.Constants;
import com.midatec.techbharat.R;
import com.midatec.techbharat.db.MySQLDatabase;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the send button's click handler and as the message adapter's callback for taps on image
 * and map messages. It also receives Google Play Services connection failures.
 */
public class ChatActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, ClickListenerChatFirebase {

    /**
     * Takes MainActivity's simple name, so this screen's log lines appear under that tag.
     */
    static final String TAG = MainActivity.class.getSimpleName();
    private static final int IMAGE_GALLERY_REQUEST = 1;
    /**
     * Also used by videoGalleryIntent and photoCameraIntent, so every result under this code goes
     * down the video upload branch of onActivityResult.
     */
    private static final int IMAGE_CAMERA_REQUEST = 2;
    private static final int PLACE_PICKER_REQUEST = 3;
    private View contentRoot;
    private EmojiconEditText edMessage;
    private ImageView btEmoji;
    ImageView img_chat;
    private EmojIconActions emojIcon;
    private ImageView btSendMessage;
    private GoogleApiClient mGoogleApiClient;
    private RecyclerView rvListMessage;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set by photoCameraIntent as the file the camera app is asked to write to.
     */
    private File filePathImageCamera;
    /**
     * Author stamped on every ChatModel pushed from here. It is assigned only in
     * verificaUsuarioLogado, and only when FirebaseAuth reports no signed-in user.
     */
    private UserModel userModel;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * Database root, assigned in lerMessagensFirebase. Every message is pushed under its child
     * named CHAT_REFERENCE.
     */
    private DatabaseReference mFirebaseDatabaseReference;
    Firebase items, firebase;
    ValueEventListener statusListener;
    Context context;
    /**
     * Created only by showprogressdialog. The video upload's failure path dismisses it when it
     * exists.
     */
    ProgressDialog pd;
    FirebaseStorage storage;
    ImageView ivchat, ivhelp;
    ImageView ivback;
    ImageView profileimg;
    ImageView img;

    TextView tvreceivername, chatname, tvmain, tvattach;
    Button btnvideo;
    public TextView status1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Both are parsed with Integer.parseInt from stored strings, so a stored value that is not
     * numeric throws during onCreate.
     */
    int senderSrNo, receiverSrNo;
    String abc1, abc2;
    /**
     * CHAT_REFERENCE names the conversation. It is the smaller serial followed by the larger, so
     * both participants derive the same key.
     */
    String user_image, id, receiver_img, receivernumber, CHAT_REFERENCE = "", msg;
    /**
     * Epoch milliseconds held as a string, refreshed on each send.
     */
    String lastmsgtime = "0";

    String lastmsg;
    com.midatec.techbharat.Classes.Status status;
    SQLiteStatement st;
    Cursor cursor1;
    /**
     * Field defaults; checkMuteStatus and checkBlockStatus replace them with the stored row values
     * during onCreate.
     */
    String block_status = "unblock", mute_status = "unmute";
    LinearLayout ll;
    RelativeLayout relativeLayout;
    private Menu menu;
    ProgressBar progressBar;

    @Override
    protected void onPause() {
        // Replaces the "Online" presence with whatever status.createImgName() returns, sent
        // through the same callNotification call that onStart uses.
        status.callNotification(status.createImgName(), getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Posts "Online" each time the screen becomes visible again after onPause. It also stores
        // this chat's key for the adapter's selection, at the first start and on each return.
        status.callNotification("Online", getApplicationContext());
        editor.putString("CHAT_REFERENCE", CHAT_REFERENCE).commit();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The status line's listener would otherwise keep this screen alive after it is gone.
        firebase.removeEventListener(statusListener);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_chat);

        context = this;

        // Built here because onStart and onPause both call into it and run only after onCreate.
        status = new com.midatec.techbharat.Classes.Status();
        status.callNotification("Online", getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvreceivername = (TextView) toolbar.findViewById(R.id.tvappname);
        profileimg = (ImageView) findViewById(R.id.cirprofile_img);
        status1 = (TextView) toolbar.findViewById(R.id.tvstatus);
        ivback = (ImageView) toolbar.findViewById(R.id.tvback);
        tvattach = (TextView) toolbar.findViewById(R.id.tvattach);
        btnvideo = (Button) toolbar.findViewById(R.id.btnvideo);
        ll = (LinearLayout) findViewById(R.id.ll);

        // These are the application-wide default preferences, through which the previous screen
        // passes the receiver's data.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
        editor = preferences.edit();
        storage = FirebaseStorage.getInstance();

        // The "flag" preference picks where the receiver fields come from. With "set1", the "…1"
        // keys are first copied over the main keys. With "set" or no flag (the screen created
        // again, after a rotation say), the main keys are read directly. The flag is removed.
        if (!preferences.getString("flag", "abc").equals("set1")) {
            editor.remove("flag").commit();
            tvreceivername.setText(preferences.getString("receiver_name", "null"));
            receiver_img = preferences.getString("receiver_img", "null");
            receivernumber = preferences.getString("receiver_mobileno", "num");
            user_image = preferences.getString("user_image", "null");
            id = preferences.getString("uniqueId", "null");
            senderSrNo = Integer.parseInt(preferences.getString("srno_sender", "0"));
            receiverSrNo = Integer.parseInt(preferences.getString("srno_receiver", "0"));
        } else if (preferences.getString("flag", "abc").equals("set1")) {
            editor.remove("flag").commit();
            Bundle b = getIntent().getExtras();

            editor.putString("receiver_name", preferences.getString("receiver_name1", "null"));
            editor.putString("receiver_img", preferences.getString("receiver_img1", "null"));
            editor.putString("receiver_mobileno", preferences.getString("receiver_mobileno1", "num"));
            String uniqueID = preferences.getString("uniqueId1", "");
            editor.putString("uniqueId", preferences.getString("uniqueId1", ""));
            editor.putString("srno_receiver", preferences.getString("srno_receiver1", "0"));
            // Copied so that the insert in sendMessageTOSQLite can store it in the summary row's
            // last column.
            editor.putString("currentuserquickbloxid", preferences.getString("currentuserquickbloxid1", "0"));
            editor.commit();

            tvreceivername.setText(preferences.getString("receiver_name", "null"));
            receiver_img = preferences.getString("receiver_img", "null");
            receivernumber = preferences.getString("receiver_mobileno", "num");
            user_image = preferences.getString("user_image", "null");
            id = preferences.getString("uniqueId", "null");
            senderSrNo = Integer.parseInt(preferences.getString("srno_sender", "0"));
            receiverSrNo = Integer.parseInt(preferences.getString("srno_receiver", "0"));
        }

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the chat list screen explicitly and finishes this one, instead of relying
                // on whatever is below it in the back stack.
                startActivity(new Intent(getApplication(), Chatting_Activity.class));
                finish();
            }
        });

        // id is the receiver's uniqueId, so this listens to the receiver's node and reflects its
        // "time" child in the toolbar status line.
        firebase = new Firebase(Constants.FIREBASE_APP + id);
        statusListener = firebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A node without "time" makes getValue() return null, and toString then throws.
                // The empty catch swallows this, so the status line keeps its previous text.
                try {
                    msg = snapshot.child("time").getValue().toString();
                    status1.setText(msg);
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Puts the smaller serial first. For sender 45 and receiver 3, 45 > 3 gives "3" + "45" =
        // "345". The receiver's device, with the roles swapped, also builds "345".
        if (senderSrNo > receiverSrNo)
            CHAT_REFERENCE = "" + receiverSrNo + senderSrNo;
        else
            CHAT_REFERENCE = "" + senderSrNo + receiverSrNo;

        // Both lookups must run before verificaUsuarioLogado, because lerMessagensFirebase reads
        // block_status to decide whether to attach the adapter. They must also run before
        // onCreateOptionsMenu, which builds titles from these fields.
        checkMuteStatus(CHAT_REFERENCE);
        checkBlockStatus(CHAT_REFERENCE);
        // Must come before verificaUsuarioLogado and the forward block below, which use edMessage,
        // rvListMessage and mLinearLayoutManager.
        bindViews();

        // Offline, the activity finishes and verificaUsuarioLogado never runs, so userModel and
        // mFirebaseDatabaseReference stay unset. A pending forward is dropped, as it cannot be
        // sent from here and would otherwise go to whichever chat opens next.
        if (!Util1.verificaConexao(this)) {
            Util1.initToast(this, "Please Check Internet Connection");
            editor.remove("forword_message").commit();
            finish();
        } else {
            verificaUsuarioLogado();
        }

        // An empty number would make the cache file name just ".png", so it is given a fixed base
        // name.
        if (receivernumber.length()==0) {
            receivernumber = "pic";
        }

        // Cached copy of the receiver's picture, written by AsyncDownloadImageToSDCard on an
        // earlier visit.
        File path = new File(Environment.getExternalStorageDirectory()+"/MIDATEC/Users/" + receivernumber + ".png");
        if (path.exists()) {
            Bitmap mBitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
            profileimg.setImageBitmap(mBitmap);
        } else {
            // The stored default "null" has four characters, so it falls through to the bundled
            // placeholder. Longer values are treated as a URL and loaded by Picasso.
            if (receiver_img.length() > 7)
                Picasso.with(getApplicationContext()).load(receiver_img).into(profileimg);
            else
                profileimg.setImageResource(R.drawable.profileimg);

            try {
                // Saves the picture for the next visit. If the download fails inside the task, the
                // task resets the view to the placeholder.
                new AsyncDownloadImageToSDCard().execute(receiver_img, receivernumber.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        btnvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OpponentsActivity(context).startCall(true);
            }
        });

        profileimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the receiver's picture URL full size in a dialog, not the cached file.
                showFullImgDailog(receiver_img);
            }
        });

        tvattach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // "@#A" is the sentinel for no pending forward. A forwarded text is sent once, as soon as
        // the screen opens, and then the key is removed.
        if (!preferences.getString("forword_message", "@#A").equals("@#A")) {
            edMessage.setText(preferences.getString("forword_message", "@#A"));
            // callNotification reads edMessage, so the forwarded text has to be placed in the box
            // first.
            callNotification();
            lastmsgtime = "" + Calendar.getInstance().getTime().getTime();
            // Unlike sendMessageFirebase, this stores the epoch-millisecond lastmsgtime in the
            // summary row, and it puts the same value in the ChatModel below.
            sendMessageTOSQLite(preferences.getString("receiver_name", "null"), edMessage.getText().toString(), lastmsgtime,
                    receiver_img, receivernumber, preferences.getString("srno_receiver", "null"), preferences.getString("uniqueId", ""));

            // userModel and mFirebaseDatabaseReference were set by verificaUsuarioLogado above,
            // and only when it found no signed-in FirebaseAuth user.
            ChatModel model = new ChatModel(userModel, preferences.getString("forword_message", "@#A"), lastmsgtime, null);
            mFirebaseDatabaseReference.child(CHAT_REFERENCE).push().setValue(model);
            lastmsg = edMessage.getText().toString();
            edMessage.setText(null);

            editor.remove("forword_message").commit();
        }

    }

    /**
     * Reads the first matching row. When none exists, it inserts a default row with column 2 as
     * the key and column 3 as "unblock". Column 1 is left unbound, so it is stored as NULL. Later
     * runs then find a row and the update in block() has something to change.
     */
    private void checkBlockStatus(String chat_reference) {
        MySQLDatabase messageManager = new MySQLDatabase(this);
        SQLiteDatabase sqliteDatabase1 = messageManager.getReadableDatabase();
        // The key is spliced in unquoted. It is made only of digits, so chatref_id is compared
        // against a number.
        cursor1 = sqliteDatabase1.rawQuery("SELECT block_status FROM block_user_table where chatref_id=" + chat_reference, null);
        if (cursor1.moveToFirst()) {
            block_status = cursor1.getString(0);
        } else {
            st = sqliteDatabase1.compileStatement("insert into block_user_table values(?,?,?)");
            st.bindString(2, chat_reference);
            st.bindString(3, "unblock");
            block_status = "unblock";
            st.executeInsert();
            st.close();
        }
        cursor1.close();
        // cursor1 and st are fields reused by other methods. Only the helper opened here is
        // closed.
        messageManager.close();
    }

    /**
     * Same lookup-or-insert pattern as checkBlockStatus. On insert, mute_status keeps its field
     * default "unmute", which matches the row just written.
     */
    private void checkMuteStatus(String chat_reference) {
        MySQLDatabase messageManager = new MySQLDatabase(this);
        SQLiteDatabase sqliteDatabase1 = messageManager.getReadableDatabase();
        cursor1 = sqliteDatabase1.rawQuery("SELECT mute_status FROM mute_user_table where chatref_id=" + chat_reference, null);
        if (cursor1.moveToFirst()) {
            mute_status = cursor1.getString(0);
        } else {
            st = sqliteDatabase1.compileStatement("insert into mute_user_table values(?,?,?)");
            st.bindString(2, chat_reference);
            st.bindString(3, "unmute");
            st.executeInsert();
            st.close();
        }
        cursor1.close();
        messageManager.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both the camera and video request codes upload under this "images" reference. Gallery
        // picks build their own reference inside compressImage.
        StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com").child("images");
        StorageReference storageRef1 = storage.getReferenceFromUrl("gs://your-project-id.appspot.com").child("thumbnails");
        if (requestCode == IMAGE_GALLERY_REQUEST) {
            // Cancelled picks return without RESULT_OK and upload nothing.
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    compressImage(data);
                }
            }
        } else if (requestCode == IMAGE_CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    // Resolves the content URI to a filesystem path. sendVideoFirebase needs that
                    // path for ThumbnailUtils and for File.length().
                    getPath(selectedImageUri);
                    sendVideoFirebase(storageRef, selectedImageUri, getPath(selectedImageUri));
                }
            }
        }

    }

    //IMAGE COMPRESSION
    private void compressImage(Intent data) {
        // Resolves the picked URI to a file path through the DATA column. size is the byte count
        // of the original file, which sendFileFirebase uses as the 100% mark for its progress bar.
        Uri selectedImageUri = data.getData();
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        String selectedImagePath = cursor.getString(column_index);
        long size = new File(selectedImagePath).length();

        Bitmap bitmap;
        try {
            // Shows the full picked image as a preview. If this fails it is ignored, and the
            // downsampled upload below still runs.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
            img_chat.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
// Read only the image bounds
        BitmapFactory.decodeFile(selectedImagePath, options);
// Calculate inSampleSize
        int scale = 1;
        // Doubles the sample size while halving again would keep both sides at least 200 px. For a
        // 1600×1200 image: at scale 1, 800×600 passes, so scale becomes 2. At scale 2, 400×300
        // passes, so scale becomes 4. At scale 4, 200×150 fails on height, so scale stays 4 and
        // the bitmap decodes at about 400×300.
        while (options.outWidth / scale / 2 >= 200 &&
                options.outHeight / scale / 2 >= 200) {
            scale *= 2;
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // Second pass decodes the pixels at the reduced size chosen above.
        Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 10, bytes);

        // Writes the reduced bitmap into MediaStore and returns its content URI string. That new
        // entry, not the original file, is what gets uploaded.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "Title", null);
        StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com").child("images");
        sendFileFirebase(storageRef, Uri.parse(path), size);
    }

    //OPTIONS MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in a field so updateMenuTitles can look up its items.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        this.menu = menu;
        updateMenuTitles();
        return true;
    }

    /**
     * Each title names the action that would flip the current state, so a muted chat shows
     * "Unmute". If an item is missing, findItem returns null and the empty catch absorbs the
     * resulting exception.
     */
    private void updateMenuTitles() {
        MenuItem mute = menu.findItem(R.id.mute);
        MenuItem block = menu.findItem(R.id.block);

        try {
            if (mute_status.equals("mute"))
                mute.setTitle("Unmute");
            else
                mute.setTitle("Mute");

            if (block_status.equals("block"))
                block.setTitle("Unblock");
            else
                block.setTitle("Block");
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The switch falls through to super for every item, so the return value always comes from
        // the superclass.
        switch (item.getItemId()) {

            case R.id.gallery:
                photoGalleryIntent();
                break;


            case R.id.video:
                videoGalleryIntent();
                break;

            case R.id.mute:
                // mute() flips both the row and mute_status. The title is then toggled from its
                // own current text.
                mute();
                if (item.getTitle().equals("Mute"))
                    item.setTitle("Unmute");
                else
                    item.setTitle("Mute");
                break;

            case R.id.block:
                // Flips the stored block state and also the mute state, then returns to the chat
                // list. When the screen is opened again, checkBlockStatus reads the new block
                // value.
                block();
                mute();
                if (item.getTitle().equals("Block"))
                    item.setTitle("Unblock");
                else
                    item.setTitle("Block");
                startActivity(new Intent(getApplication(), Chatting_Activity.class));
                finish();

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the opposite of block_status as read in onCreate. The field itself is left unchanged,
     * because the only caller finishes the screen right after.
     */
    private void block() {
        if (block_status.equals("unblock")) {
            MySQLDatabase messageManager = new MySQLDatabase(this);
            SQLiteDatabase sqliteDatabase1 = messageManager.getWritableDatabase();
            st = sqliteDatabase1.compileStatement("update block_user_table set block_status='block' where chatref_id=" + CHAT_REFERENCE + " ");
            st.executeUpdateDelete();
            st.close();
        } else if (block_status.equals("block")) {
            MySQLDatabase messageManager = new MySQLDatabase(this);
            SQLiteDatabase sqliteDatabase1 = messageManager.getWritableDatabase();
            st = sqliteDatabase1.compileStatement("update block_user_table set block_status='unblock' where chatref_id=" + CHAT_REFERENCE + " ");
            st.executeUpdateDelete();
            st.close();
        }
    }

    /**
     * Flips both the row and the field, so repeated taps alternate between the two states while
     * the screen stays open.
     */
    private void mute() {
        if (mute_status.equals("unmute")) {
            MySQLDatabase messageManager = new MySQLDatabase(this);
            SQLiteDatabase sqliteDatabase1 = messageManager.getWritableDatabase();
            st = sqliteDatabase1.compileStatement("update mute_user_table set mute_status='mute' where chatref_id=" + CHAT_REFERENCE + " ");
            st.executeUpdateDelete();
            st.close();
            mute_status = "mute";
        } else if (mute_status.equals("mute")) {
            MySQLDatabase messageManager = new MySQLDatabase(this);
            SQLiteDatabase sqliteDatabase1 = messageManager.getWritableDatabase();
            st = sqliteDatabase1.compileStatement("update mute_user_table set mute_status='unmute' where chatref_id=" + CHAT_REFERENCE + " ");
            st.executeUpdateDelete();
            st.close();
            mute_status = "unmute";
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Util1.initToast(this, "Google Play Services error.");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.buttonMessage:
                // Requires more than one character. The box is reset to a single newline after
                // each send, and length 1 fails this check, so an immediate second tap sends
                // nothing.
                if (edMessage.getText().length() > 1) {
                    sendMessageFirebase();
                    // Restores WRAP_CONTENT so a box that grew over several lines shrinks back
                    // after sending.
                    ViewGroup.LayoutParams params = edMessage.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    edMessage.setLayoutParams(params);
                    edMessage.setText("\n");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Upserts the conversation summary row keyed by CHAT_REFERENCE. An existing row gets all seven
     * fields updated through a second, writable helper. A new row binds columns 2 to 10, leaving
     * column 1 NULL. The stored "currentuserquickbloxid" goes into column 10, and only on insert.
     */
    private void sendMessageTOSQLite(String receiver_name, String last_msg, String last_msg_time, String receiver_img, String receiver_mobileno, String srno_receiver, String uniqueId) {
        MySQLDatabase messageManager = new MySQLDatabase(this);
        SQLiteDatabase sqliteDatabase1 = messageManager.getReadableDatabase();
        cursor1 = sqliteDatabase1.rawQuery("SELECT receiver_name FROM private_chat_table where chatref_id=" + CHAT_REFERENCE, null);
        if (cursor1.moveToFirst()) {
            MySQLDatabase messageManager1 = new MySQLDatabase(this);
            SQLiteDatabase sqliteDatabase = messageManager1.getWritableDatabase();
            st = sqliteDatabase.compileStatement("update private_chat_table set receiver_name=?,last_msg=?,last_msg_time=?,receiver_img=?,receiver_mobileno=?,srno_receiver=?,uniqueId=? where chatref_id=? ");
            st.bindString(1, receiver_name);
            st.bindString(2, last_msg);
            st.bindString(3, last_msg_time);
            st.bindString(4, receiver_img);
            st.bindString(5, receiver_mobileno);
            st.bindString(6, srno_receiver);
            st.bindString(7, uniqueId);
            st.bindString(8, CHAT_REFERENCE);
            st.executeUpdateDelete();
            st.close();
            messageManager1.close();

        } else {
            st = sqliteDatabase1.compileStatement("insert into private_chat_table values(?,?,?,?,?,?,?,?,?,?)");
            st.bindString(2, CHAT_REFERENCE);
            st.bindString(3, receiver_name);
            st.bindString(4, last_msg);
            st.bindString(5, last_msg_time);
            st.bindString(6, receiver_img);
            st.bindString(7, receiver_mobileno);
            st.bindString(8, srno_receiver);
            st.bindString(9, uniqueId);
            st.bindString(10, preferences.getString("currentuserquickbloxid", "0"));
            st.executeInsert();
            st.close();
        }
        cursor1.close();
        messageManager.close();
    }

    @Override
    public void clickImageChat(View view, int position, String nameUser, String urlPhotoUser, String urlPhotoClick) {
        // Opens the tapped image message in its own viewer, passing the sender's name and both
        // picture URLs as extras.
        Intent intent = new Intent(this, ImageVideoScreenActivity.class);
        intent.putExtra("nameUser", nameUser);
        intent.putExtra("urlPhotoUser", urlPhotoUser);
        intent.putExtra("urlPhotoClick", urlPhotoClick);
        startActivity(intent);
    }

    @Override
    public void clickImageMapChat(View view, int position, String latitude, String longitude) {
        // Builds a geo URI with zoom 17 and a pin query. Latitude "28.6" with longitude "77.2"
        // becomes "geo:28.6,77.2?z=17&q=28.6,77.2", which any map app can handle.
        String uri = String.format("geo:%s,%s?z=17&q=%s,%s", latitude, longitude, latitude, longitude);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Shows the upload overlay and a micro thumbnail taken from the local path. It then uploads
     * the URI under a timestamp name plus "_gallery". On success it pushes an "img" ChatModel
     * carrying the download URL and the getTime() string, then hides the overlay.
     */
    private void sendVideoFirebase(StorageReference storageReference, final Uri file, final String path) {

        relativeLayout.setVisibility(View.VISIBLE);

        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        img_chat.setImageBitmap(bmThumbnail);
        File file1 = new File(path);
        final long size = file1.length();

        if (storageReference != null) {
            // The name has second resolution and uses a 12-hour hour with no AM/PM marker.
            final String name = DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString();

            StorageReference imageGalleryRef = storageReference.child(name + "_gallery");
            UploadTask uploadTask = imageGalleryRef.putFile(file);

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    Log.v("VVVV;size", "" + size);
                    Log.v("VVVV:upload", "" + taskSnapshot.getBytesTransferred());
                    // getBytesTransferred returns a long, so 100 * bytes cannot overflow an int
                    // before the division. For example, 2,500,000 of 10,000,000 bytes gives 25.
                    int progress = (int) ((100 * taskSnapshot.getBytesTransferred()) / size);
                    progressBar.setProgress(progress);
                }
            });
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "onFailure sendFileFirebase " + e.getMessage());
                    if (pd != null) {
                        pd.dismiss();
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Log.i(TAG, "onSuccess sendFileFirebase");
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    FileModel fileModel = new FileModel("img", downloadUrl.toString(), name, "");
                    ChatModel chatModel = new ChatModel(userModel, "img", getTime(), fileModel);
                    mFirebaseDatabaseReference.child(CHAT_REFERENCE).push().setValue(chatModel);
                    relativeLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Formats the current time as day-month-year with a 12-hour clock and AM/PM marker. This
     * string is the time field of typed messages and of both overlay uploads.
     */
    String getTime() {
        SimpleDateFormat smpldate = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String time = smpldate.format(new Date());
        return time;
    }

    /**
     * Same flow as sendVideoFirebase, but for images and without a thumbnail. The progress bar is
     * reset to 0 out of 100 first, so a previous upload's value does not show. On failure it only
     * logs.
     */
    private void sendFileFirebase(StorageReference storageReference, Uri file, final long size) {

        relativeLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        if (storageReference != null) {

            final String name = DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString();

            StorageReference imageGalleryRef = storageReference.child(name + "_gallery");
            UploadTask uploadTask = imageGalleryRef.putFile(file);

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    Log.v("VVV:size", "" + size);
                    Log.v("VVV:uploading", "" + taskSnapshot.getBytesTransferred());
                    // size is the original file's length passed from compressImage, while the
                    // bytes counted are those of the reduced copy being uploaded.
                    int progress = (int) ((100 * taskSnapshot.getBytesTransferred()) / size);
                    Log.v("VVV:IIIIIII", "" + progress);
                    progressBar.setProgress(progress);
                }
            });
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "onFailure sendFileFirebase " + e.getMessage());
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Log.i(TAG, "onSuccess sendFileFirebase");
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    FileModel fileModel = new FileModel("img", downloadUrl.toString(), name, "");
                    ChatModel chatModel = new ChatModel(userModel, "img", getTime(), fileModel);
                    mFirebaseDatabaseReference.child(CHAT_REFERENCE).push().setValue(chatModel);
                    relativeLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Overload for a local File with no progress UI. The FileModel gets the file's name and byte
     * length, and the ChatModel time is epoch milliseconds rather than the getTime() string used
     * by the other uploads.
     */
    private void sendFileFirebase(StorageReference storageReference, final File file) {
        if (storageReference != null) {
            UploadTask uploadTask = storageReference.putFile(Uri.fromFile(file));
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "onFailure sendFileFirebase " + e.getMessage());
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Log.i(TAG, "onSuccess sendFileFirebase");
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    FileModel fileModel = new FileModel("img", downloadUrl.toString(), file.getName(), "" + file.length());
                    ChatModel chatModel = new ChatModel(userModel, "img", "" + Calendar.getInstance().getTime().getTime(), fileModel);
                    mFirebaseDatabaseReference.child(CHAT_REFERENCE).push().setValue(chatModel);
                }
            });
        }
    }

    /**
     * Targets a timestamp-named JPEG in the public Pictures folder. The camera's result returns
     * under IMAGE_CAMERA_REQUEST.
     */
    private void photoCameraIntent() {
        String nomeFoto = DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString();
        filePathImageCamera = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), nomeFoto + "camera.jpg");
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePathImageCamera));
        startActivityForResult(it, IMAGE_CAMERA_REQUEST);

    }

    /**
     * Kept in pd so the video upload's failure callback can dismiss it.
     */
    private void showprogressdialog() {
        pd = new ProgressDialog(this);
        pd.setTitle("Please Wait.....");
        pd.setMessage("Sending File.....");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    private void photoGalleryIntent() {
        // The chooser's result comes back under IMAGE_GALLERY_REQUEST and goes to compressImage.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult
                (Intent.createChooser(intent, "Select File"), IMAGE_GALLERY_REQUEST);
    }

    private void videoGalleryIntent() {
        // Picked videos come back under IMAGE_CAMERA_REQUEST and go to sendVideoFirebase.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult
                (Intent.createChooser(intent, "Select File"), IMAGE_CAMERA_REQUEST);
    }

    private void sendMessageFirebase() {
        // Runs first because it reads the text still in edMessage. The summary row and the
        // ChatModel both get the formatted time, while lastmsgtime gets epoch milliseconds.
        callNotification();
        SimpleDateFormat smpldate = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String time = smpldate.format(new Date());
        lastmsgtime = "" + Calendar.getInstance().getTime().getTime();
        sendMessageTOSQLite(preferences.getString("receiver_name", "null"), edMessage.getText().toString(), time,
                receiver_img, receivernumber, preferences.getString("srno_receiver", "null"), preferences.getString("uniqueId", ""));

        ChatModel model = new ChatModel(userModel, edMessage.getText().toString(), time, null);
        mFirebaseDatabaseReference.child(CHAT_REFERENCE).push().setValue(model);
        lastmsg = edMessage.getText().toString();
    }


    /**
     * Merges three children into the node of the stored "uniqueId": the sender's serial, the
     * message text and the chat key. updateChildren touches only these keys, so the "time" value
     * shown as status stays as it is.
     */
    private void callNotification() {
        Firebase ref = new Firebase(Constants.FIREBASE_APP);
        Firebase userRef = ref.child(preferences.getString("uniqueId", ""));

        Map<String, Object> newUserData = new HashMap<String, Object>();
        newUserData.put("asrno", senderSrNo);
        newUserData.put("msg", edMessage.getText().toString());
        newUserData.put("chatref", CHAT_REFERENCE);

        userRef.updateChildren(newUserData);
    }

    /**
     * Binds a ChatFirebaseAdapter to this chat's child, with limit passed to it. The observer
     * keeps the view pinned to the newest message only when the user is already at the bottom.
     */
    public void lerMessagensFirebase(final int limit) {
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        final ChatFirebaseAdapter firebaseAdapter = new ChatFirebaseAdapter(this, mFirebaseDatabaseReference.child(CHAT_REFERENCE),
                userModel.getName(), this, 1, limit);

        firebaseAdapter.notifyDataSetChanged();
        firebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = firebaseAdapter.getItemCount();
                int lastVisiblePosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Scrolls when nothing is fully visible yet, or when the insert is at the end and
                // the row just above it was the last fully visible one. With 11 items, an insert
                // at 10 and the last visible row at 9, it scrolls. If the last visible row is 5,
                // it does not.
                if (lastVisiblePosition == RecyclerView.NO_POSITION || (positionStart >= (friendlyMessageCount - 1) && lastVisiblePosition == (positionStart - 1))) {
                    rvListMessage.scrollToPosition(positionStart);
                }
            }
        });

        rvListMessage.setLayoutManager(mLinearLayoutManager);
        // The layout manager is always set, but a blocked chat never gets the adapter, so its list
        // stays empty.
        if (block_status.equals("unblock"))
            rvListMessage.setAdapter(firebaseAdapter);
    }

    /**
     * Only when FirebaseAuth has no current user does this build userModel from "srno_sender",
     * user_image and "UID" and load up to 10 messages. With a signed-in user, neither step runs.
     */
    private void verificaUsuarioLogado() {
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        if (mFirebaseUser == null) {
            userModel = new UserModel(preferences.getString("srno_sender", "null"), user_image, "UID");
            lerMessagensFirebase(10);
        }
    }

    /**
     * Stack-from-end makes the list fill from the bottom, like a chat. EmojIconActions links the
     * emoji button to the message box.
     */
    private void bindViews() {
        contentRoot = findViewById(R.id.contentRoot);
        edMessage = (EmojiconEditText) findViewById(R.id.editTextMessage);
        btSendMessage = (ImageView) findViewById(R.id.buttonMessage);
        btSendMessage.setOnClickListener(this);
        btEmoji = (ImageView) findViewById(R.id.buttonEmoji);
        emojIcon = new EmojIconActions(this, contentRoot, edMessage, btEmoji);
        emojIcon.ShowEmojIcon();
        rvListMessage = (RecyclerView) findViewById(R.id.messageRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setStackFromEnd(true);
        img_chat = (ImageView) findViewById(R.id.img_chat);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        relativeLayout = (RelativeLayout) findViewById(R.id.rr);
    }

    private void showFullImgDailog(String imguri) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.image_view_dailog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getApplication());
        Dialog des = new Dialog(this);
        // requestFeature must be called before setContentView, otherwise the window throws.
        des.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        des.setContentView(li.inflate(R.layout.image_view_dailog,
                null));
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.create();
        ImageView imageview = (ImageView) des.findViewById(R.id.imgfull);
        // Loads the URL passed in, the receiver's picture, into the dialog's full-size ImageView.
        Picasso.with(this).load(imguri).into(imageview);
        des.show();

        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    /**
     * Returns the DATA column for the URI, or null when managedQuery returns no cursor.
     */
    public String getPath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

    /**
     * params[0] is the image URL and params[1] is the cache file's base name. The bitmap is saved
     * as "<name>.png" under MIDATEC/Users, replacing any earlier file.
     */
    class AsyncDownloadImageToSDCard extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, so the network and file I/O below stay off the main thread.
            String downloadUrl = params[0];
            String imageName = params[1];

            try {
                // download the image
                URL url = new URL(downloadUrl);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();

                // convert input stream to bitmap
                Bitmap mBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();

                File direct = new File(Environment.getExternalStorageDirectory()+"/MIDATEC/Users");
                // mkdirs also creates the parent MIDATEC folder when it is missing.
                if (!direct.exists()) {

                    File wallpaperDirectory = new File(Environment.getExternalStorageDirectory()+"/MIDATEC/Users/");
                    wallpaperDirectory.mkdirs();
                }

                String image=imageName+".png";

                File outputFile = new File(new File(Environment.getExternalStorageDirectory()+"/MIDATEC/Users/"), image);

                if(outputFile.exists()){
                    outputFile.delete();
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }



            } catch (Exception e) {
                // doInBackground runs off the main thread, so the ImageView can only be updated
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        profileimg.setImageResource(R.drawable.profileimg);
                    }
                });
            }

            return null;
        }
    }
}
