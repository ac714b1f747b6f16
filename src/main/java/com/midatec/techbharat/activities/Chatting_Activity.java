/*
 * Runs the main tabbed screen and the profile-picture workflow around it. onCreate first checks
 * preference values for setup still to do: posting the last eight digits of the login number,
 * signing up for video calls, and creating a Firebase push key and posting it. It then starts the
 * notification and demo services, builds four tabs over a ViewPager, and shows the profile picture
 * from a cached PNG on external storage or from the saved URL. Changing the picture goes dialog,
 * then camera or gallery, then crop activity, then setImage and compressImage, then a Firebase
 * Storage upload, then updateImage, with cropImage handing the crop file to setImage through the
 * filepath field. getContactListOnRefresh rebuilds the local Contact_Detail table by matching a
 * server list against the phone's contacts, and the shared preferences, editor and the pd and pd1
 * progress dialogs tie the asynchronous callbacks together.
 */
package com.midatec.techbharat.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.Classes.Constants;
import com.midatec.techbharat.Classes.ContactPojo;
import com.midatec.techbharat.R;
import com.midatec.techbharat.adapters.ChatPagerAdapter;
import com.midatec.techbharat.db.MySQLDatabase;
import com.midatec.techbharat.fragments.ContactListFragment;
import com.midatec.techbharat.services.CallService;
import com.midatec.techbharat.services.DemoService;
import com.midatec.techbharat.services.NotificationListener;
import com.midatec.techbharat.webhandler.WebServiceURI;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chatting_Activity extends AppCompatActivity
{
    private String TAG = Chatting_Activity.class.getSimpleName();
    private ViewPager mViewPager;
    ImageView profileimg;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    FloatingActionButton floatingActionButton;
    /**
     * Login id read from the "login_id1" preference in onCreate, or "abc" when missing. It names
     * the cached file <member_id>.png and is sent as member_id or login_id to the profile-picture
     * endpoints. Being static, it keeps the last value written by any instance.
     */
    public static String member_id;
    private ChatPagerAdapter mchatPagerAdapter;
    Toolbar toolbar;
    String profile_url;
    /**
     * Request codes for the camera and gallery intents. Crop results come back under 100 for a
     * gallery pick and 200 for a camera shot, so onActivityResult can tell these four codes apart
     * only while they stay distinct.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    Uri downloadUrl;
    FirebaseStorage storage;
    public static String set_image;
    public static String image_name;
    public static String tv_image;
    /**
     * Base64 text of the PNG form of bm, written by Encode_image and sent by updateProfileImage.
     */
    public static String encoded_string;
    /**
     * Bitmap field read by updateProfileImage and Encode_image. setImage and compressImage declare
     * a local bm of their own, so their decoded images do not land here.
     */
    Bitmap bm;
    Drawable draw;
    ImageView search, setting, hambur, refresh, attach;
    TextView tvappname;
    private List<ContactPojo> mAppList, mAppListDB;
    private ListView mListView;
    Toolbar textselection;
    Toolbar maintoolbar;
    /**
     * pd belongs to the remove, select and upload profile-picture calls, and pd1 to the one-time
     * setup and contact refresh. Each show method assigns a fresh dialog to its field, so a later
     * dismiss acts on whichever dialog was created last.
     */
    ProgressDialog pd,pd1;
    Menu menu;
    com.midatec.techbharat.Classes.Status status;
    /**
     * Output file that the camera writes to; doTaskOnPermissionGranted sets it, and
     * onActivityResult reads it when REQUEST_CAMERA returns to start the crop.
     */
    private File filePathImageCamera;
    /**
     * Path of the crop output file, set by cropImage before the crop activity starts and read by
     * setImage and compressImage when it returns.
     */
    private String filepath;
    /**
     * QuickBlox user built in signUpForVideoCall. Its server id is copied in on success before it
     * is saved and handed to CallService.start.
     */
    private QBUser userForSave;
    // Binding DemoService starts CallService, which logs the saved QuickBlox user in for calls.
    private final ServiceConnection demoService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Empty until a sign-up succeeds; it then holds the new QuickBlox id as text, which is also
     * stored in preferences and posted to the server.
     */
    String quickbloxid = "";
    /**
     * Firebase push key created by notificationCreate and posted by updateFirebaseId. onCreate
     * calls the two in that order, so the key exists before it is sent.
     */
    String uniqueId;
    String name;
    SQLiteDatabase sqlitedb1;
    SQLiteStatement st;
    ArrayList<String> contactlist=new ArrayList<>();
    /**
     * Client and parameters used only by getContactListOnRefresh. The shown code adds nothing to
     * params, so that request goes out with no fields.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = new RequestParams();
    /**
     * Firebase ids collected by sendNotificationToNamoUser for callNotification to send. It is
     * kept as a field and never cleared here, so repeated calls keep appending to the same array.
     */
    JSONArray jsonArray1=new JSONArray();
    /**
     * Selects the action in doTaskOnPermissionGranted: 1 opens the camera and 2 opens the gallery,
     * while the initial 0 does nothing. The picture dialog sets it before the call, and being
     * static it is still set when a permission result arrives later.
     */
    static int permissionCode;
    /**
     * Reads every Contact_Detail row with status '1' and puts column index 5 into jsonArray1 under
     * "firebaseid". Index 3 is status and index 5 is uniqueid, following the seven-value insert
     * order used in getContactListOnRefresh. Any exception, including a JSON one, ends the method
     * quietly.
     */
    private void sendNotificationToNamoUser() {
        MySQLDatabase objmysql;
        objmysql=new MySQLDatabase(getApplication());
        SQLiteDatabase db = objmysql.getReadableDatabase();
        Cursor c12 = db.rawQuery("SELECT * FROM Contact_Detail where status ='1'",null);
        try{
            if(c12.moveToFirst()) {
                do {
                    String status = c12.getString(3);
                    if (status.equals("1")) {
                        JSONObject jsonObject = new JSONObject();
                        String firebiseid = c12.getString(5);
                        jsonObject.put("firebaseid", firebiseid);
                        jsonArray1.put(jsonObject);
                    }
                } while (c12.moveToNext());
            }
            // Called once after the loop. The argument is not read; the request takes all its
            // recipients from jsonArray1.
            callNotification("");
        }
        catch (Exception e){
        }
    }

    /**
     * Posts chatref "01", a fixed message and jsonArray1 as json_array. On success it toasts
     * according to the "success" field, dismisses pd1 and replaces this screen with a fresh
     * instance. pd1 must already exist through showprogressdialog1, because the success path
     * dismisses it unconditionally.
     */
    private void callNotification(String firebaseid) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("chatref","01");
        params.put("message","Notification");
        params.put("json_array",jsonArray1);

        client.post(WebServiceURI.urlsendnotificationToAll, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("success").equals("1")) {
                        Toast.makeText(getApplicationContext(), "SEND", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Not SEND", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pd1.dismiss();
                // Starting a new instance and then finishing this one reloads the screen, so
                // onCreate runs again with whatever preferences were updated meanwhile.
                startActivity(new Intent(Chatting_Activity.this, Chatting_Activity.class));
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            }
        });
    }
    /**
     * Posts the caller's id together with the "srno_sender" preference. Success only logs, and
     * failure only toasts, so nothing here retries.
     */
    public void updateQuickBloxId(String quickbloxid){

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String srno_sender=preferences.getString("srno_sender","");
        params.put("srno",srno_sender);
        params.put("quickbloxid",quickbloxid);

        client.post(WebServiceURI.urlUpdateQuickbloxId, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v("kkk","kkkkkk");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(getApplicationContext(), "could not connect to network", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Signs the user up for video calls, keeps the QuickBlox user for CallService, posts its id
     * and closes the wait dialog.
     */
    private void signUpForVideoCall() {
        // The login comes from "login_id1", and the password is that login followed by
        // "srno_sender". For example, login "9876543210" with srno "42" gives password
        // "987654321042".
        String login = preferences.getString("login_id1", "");
        userForSave = new QBUser(login, login + preferences.getString("srno_sender", ""));
        QBUsers.signUp(userForSave, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle params) {
                // The returned user carries the server-assigned id. It is copied into userForSave
                // so the saved user and the one handed to CallService both have it.
                userForSave.setId(user.getId());
                SharedPrefsHelper.getInstance().saveQbUser(userForSave);
                quickbloxid = "" + user.getId();
                // Storing the real id replaces the "0" that onCreate tests, so sign-up is not
                // attempted again on the next start.
                editor.putString("quickbloxid", quickbloxid).commit();
                updateQuickBloxId(quickbloxid);
                CallService.start(Chatting_Activity.this, userForSave);
                pd1.dismiss();
            }

            @Override
            public void onError(QBResponseException e) {
                Toast.makeText(getApplicationContext(), "could not sign up for video calls", Toast.LENGTH_LONG).show();
                pd1.dismiss();
            }
        });
    }

    /**
     * Entry point for callers outside an activity. FLAG_ACTIVITY_NEW_TASK allows starting from a
     * non-activity context, and FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward
     * instead of stacking another one.
     */
    public static void start(Context context, boolean isRunForCall)
    {
        Intent intent = new Intent(context, Chatting_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("isRunForCall", isRunForCall);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_chatting);

        // NotificationListener is started here and again by notificationCreate. For a service that
        // is already running, startService only delivers another start command.
        startService(new Intent(getBaseContext(), NotificationListener.class));


        storage=FirebaseStorage.getInstance();
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        editor=preferences.edit();

        // The default "abc" means the comparison number was never stored. The last eight
        // characters of the login id are used, so "+919876543210" becomes "76543210"; a login id
        // shorter than eight characters makes substring throw.
        if (preferences.getString("copmair_number", "abc").equals("abc")) {
            showprogressdialog1();
            String mobileNo = preferences.getString("login_id1", "");
            String compaireno = mobileNo.substring(mobileNo.length() - 8);
            updateCompairNumber(compaireno);

        }
        // Only a stored "0" triggers sign-up. A missing key yields "abc" and skips it, so the "0"
        // has to be written elsewhere first.
        if (preferences.getString("quickbloxid", "abc").equals("0")) {

            showprogressdialog1();
            signUpForVideoCall();
        }
            String uniqueId1 = preferences.getString("selfUniqueid", "null");

            // Appending "0" and comparing with "null0" is true when the key is missing (default
            // "null") or holds the text "null". In either case, a push key is created and then
            // posted.
            if ((uniqueId1+"0").equals("null0")) {
                //notification create

                notificationCreate();
                updateFirebaseId();
        }

        preferences.getString("quickbloxid", "abc");

        textselection = (Toolbar) findViewById(R.id.testselection);
        maintoolbar = (Toolbar) findViewById(R.id.toolbar);
        // Read again on every creation, so member_id follows whichever login is currently stored.
        member_id=preferences.getString("login_id1","abc");
        profile_url=preferences.getString("profile_imgurl","xy12z");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvappname=(TextView) toolbar.findViewById(R.id.tvappname);
        editor.putString("id","1").commit();
        draw=getResources().getDrawable(R.drawable.refresh);
        search = (ImageView) toolbar.findViewById(R.id.search);
        setting = (ImageView) toolbar.findViewById(R.id.setting);
        hambur=(ImageView) toolbar.findViewById(R.id.hambur);
        refresh = (ImageView) toolbar.findViewById(R.id.refresh);
        attach = (ImageView) toolbar.findViewById(R.id.refresh);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floating);
        preferences.getString("srno_sender", "");
        editor.putString("notification","enable").commit();

        // Starting the service before binding keeps it running after onDestroy unbinds, because a
        // started service outlives its bindings until it is stopped.
        startService(new Intent(getBaseContext(), DemoService.class));
        bindService(new Intent(getBaseContext(), DemoService.class), demoService, BIND_AUTO_CREATE);
        setSupportActionBar(toolbar);

        profileimg=(ImageView) findViewById(R.id.cirprofile_img);
        status=new com.midatec.techbharat.Classes.Status();
        // Marks the user online at creation; onStart repeats this, and onPause sends the value
        // from status.createImgName instead.
        status.callNotification("Online",getApplicationContext());

        profileimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeImgDialog();
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpponentsActivity.start(Chatting_Activity.this, false);
            }
        });

        // Four tabs are added before the adapter is built, so getTabCount passes 4 to
        // ChatPagerAdapter. The grey 2x2 drawable is used as a divider between tabs.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Contacts"));
        tabLayout.addTab(tabLayout.newTab().setText("Private Chat"));
        tabLayout.addTab(tabLayout.newTab().setText("Group Chat"));
        tabLayout.addTab(tabLayout.newTab().setText("Open Chat"));
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(219,219,219));
        drawable.setSize(2, 2);
        linearLayout.setDividerPadding(1);
        linearLayout.setDividerDrawable(drawable);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mchatPagerAdapter = new ChatPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mchatPagerAdapter);
        // setupWithViewPager rebuilds the tab strip from the adapter, and the page-change listener
        // keeps the selected tab in step with swipes.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(mViewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    mViewPager.setCurrentItem(tab.getPosition());
                    if (tab.getPosition() == 0) {
                        refresh.setPadding(7, 7, 7, 7);
                        refresh.setImageDrawable(getResources().getDrawable(R.drawable.ic_refresh));
                    } else {
                        refresh.setImageDrawable(null);
                    }
                    if (tab.getPosition() != 0) {
                        textselection.setVisibility(View.GONE);
                        maintoolbar.setVisibility(View.VISIBLE);
                    }
                }
                catch(Exception e){

                }
                }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        // The picture is cached at <external storage>/MIDATEC/<member_id>.png. When the file
        // exists it is decoded directly. Otherwise Picasso shows the URL at 50x60 while
        // AsyncDownloadImageToSDCard writes the file for the next launch.
        File path = new File(Environment.getExternalStorageDirectory()+"/MIDATEC/" + member_id + ".png");

        if(path.exists()) {
            Bitmap mBitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
            profileimg.setImageBitmap(mBitmap);
        }
        else {
            editor.putString("profile_imgurl",profile_url);
            editor.commit();
            Picasso.with(Chatting_Activity.this)
                    .load(profile_url)
                    .resize(50, 60)
                    .into(profileimg);
            try {
                AsyncDownloadImageToSDCard download = new AsyncDownloadImageToSDCard();
                download.execute(profile_url);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }



        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(),SearchContactActivity.class));
            }
        });

        // The menu and settings buttons finish this screen after starting the next one, so Back
        // from there does not return here.
        hambur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(),HomeActivity.class));
                finish();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(),SettingActivity.class));
                finish();
            }
        });


    }///end oncreate

    /**
     * Posts the comparison number for the "srno_sender" record. Success stores it under
     * "copmair_number", so the "abc" check in onCreate fails from then on; failure leaves "abc",
     * so it is tried again on the next creation.
     */
    private void updateCompairNumber(final String compaireno) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String srno_sender=preferences.getString("srno_sender","");
        params.put("srno",srno_sender);
        params.put("compair_no",compaireno);

        client.post(WebServiceURI.urlUpdateCompaireNo, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v("kkk","kkkkkk");
                editor.putString("copmair_number",compaireno).commit();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(getApplicationContext(), "could not connect to network", Toast.LENGTH_LONG).show();
            }
        });
        // This runs as soon as the request is queued, so pd1 closes without waiting for the
        // server's answer.
        pd1.dismiss();
    }

    /**
     * Posts uniqueId for this user. Only success stores it as "selfUniqueid", so after a failure
     * onCreate creates and posts a new key on the next start.
     */
    private void updateFirebaseId() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String srno_sender=preferences.getString("srno_sender","");
        params.put("srno",srno_sender);
        params.put("firebaseid",uniqueId);

        client.post(WebServiceURI.urlUpdateFirebaseId, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v("kkk","kkkkkk");
                editor.putString("selfUniqueid",uniqueId).commit();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(getApplicationContext(), "could not connect to network", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Unbinds the connection made in onCreate. Every creation binds once, and every
        // destruction unbinds once.
        unbindService(demoService);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Going to the background replaces the online status with the value from
        // status.createImgName.
        status.callNotification(status.createImgName(),getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onStart() {
        status.callNotification("Online",getApplicationContext());
        super.onStart();
    }

    /**
     * On Android M and later, storage read and camera are checked one after the other, and each
     * granted one calls doTaskOnPermissionGranted, so the action runs twice when both are granted.
     * Both requests use code 1, and below M permissions are granted at install, so the action runs
     * once directly.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                doTaskOnPermissionGranted();
            } else {
                Log.v("tag", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            }
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("tag", "Permission is granted");
                doTaskOnPermissionGranted();
            } else {
                Log.v("tag", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            Log.v("Tag", "Permission is granted");
            doTaskOnPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined, and on a grant the action chosen by permissionCode
        // runs.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("Tag", "Permission: " + permissions[0] + "was " + grantResults[0]);
            doTaskOnPermissionGranted();
        }
    }

    /**
     * With code 1 it launches the camera, writing to Pictures/<srno_sender>.jpg. With code 2 it
     * opens a chooser over the gallery pick intent. Results return to onActivityResult under
     * REQUEST_CAMERA or SELECT_FILE.
     */
    public void doTaskOnPermissionGranted() {
        if (permissionCode == 1) {
            filePathImageCamera = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    preferences.getString("srno_sender", "") + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePathImageCamera));
            startActivityForResult(intent, REQUEST_CAMERA);
        }
        if (permissionCode == 2) {

            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent, "Select File"),
                    SELECT_FILE);
        }
    }
    /**
     * Shows a title-less dialog with gallery, remove and camera options. The camera and gallery
     * options set permissionCode and call doTaskOnPermissionGranted directly, without checking
     * permissions first.
     */
    private void showChangeImgDialog(){
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.change_profile_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(li.inflate(R.layout.change_profile_dialog, null));
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.create();

        final TextView gallery=(TextView) dialog.findViewById(R.id.tvGallery);
        final TextView remove=(TextView) dialog.findViewById(R.id.tvRemove);
        final TextView camera=(TextView) dialog.findViewById(R.id.tvCamera);

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionCode = 2;
                doTaskOnPermissionGranted();
                dialog.dismiss();

            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Removedp();
                dialog.dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionCode = 1;
                doTaskOnPermissionGranted();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Progress dialog kept in pd for the profile-picture calls. Unlike pd1, it can be cancelled by
     * the user.
     */
    private void showprogressdialog()
    {
        pd=new ProgressDialog(this);
        pd.setTitle("Please Wait.....");
        pd.setMessage("Loading data.....");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();

    }
    private void showprogressdialogQuick()
    {
        pd=new ProgressDialog(this);
        pd.setTitle("  Please Wait.....");
        pd.setMessage("login For Video Call");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();

    }



    /**
     * Scans the permissions this package declares for an exact match. It returns false when none
     * are declared, the name is absent, or the package lookup fails.
     */
    public boolean hasPermissionInManifest(Context context, String permissionName) {
        final String packageName = context.getPackageName();
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermisisons = packageInfo.requestedPermissions;
            if (declaredPermisisons != null && declaredPermisisons.length > 0) {
                for (String p : declaredPermisisons) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }
    /**
     * Asks the server to drop the profile picture. On success it deletes the cached PNG and calls
     * selectprofileimage to fetch whatever URL the server now reports. The toast shows whatever
     * the "success" value is; only a missing key, which throws JSONException, skips the rest.
     */
    private void Removedp(){
        showprogressdialog();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("member_id", member_id);
        client.post(WebServiceURI.urlremovedp, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    response.getString("success");
                    Toast.makeText(Chatting_Activity.this, "Image Removed", Toast.LENGTH_LONG).show();

                    File direct = new File(Environment.getExternalStorageDirectory()+"/MIDATEC");

                    if(!direct.exists()){
                        File wallpaperDirectory = new File("/sdcard/MIDATEC/");
                        direct.mkdir();
                    }

                    String image = member_id +".png";
                    File outputFile = new File(new File(Environment.getExternalStorageDirectory()+"/MIDATEC/"), image);
                    if (outputFile.exists()){
                        outputFile.delete();
                    }
                    selectprofileimage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(getApplicationContext(), "could not connect to network", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }
    /**
     * Posts login_id and stores the returned "img_uri" under both "profile_imgurl" and "img_uri"
     * before loading it at 70x70. If the key is missing, profile_url keeps its earlier value. The
     * final pd.dismiss runs right after queuing the request, not when it completes.
     */
    void selectprofileimage(){
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("login_id", member_id);
        client.post(WebServiceURI.urlselectdp, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    profile_url = response.getString("img_uri");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                editor.putString("profile_imgurl",profile_url);
                editor.putString("img_uri",profile_url);
                editor.commit();
                Picasso.with(Chatting_Activity.this)
                        .load(profile_url)
                        .resize(70, 70)
                        .into(profileimg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(Chatting_Activity.this, "could not connect", Toast.LENGTH_LONG).show();
            }
        });
        pd.dismiss();
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Public so other code holding this activity can switch tabs, for example setCurrentItem(1,
     * true) for Private Chat.
     */
    public void setCurrentItem (int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Sends encoded_string for member_id. On success it also writes bm as the cached PNG, so bm
     * and encoded_string must both be set first; Encode_image does this before calling here.
     */
    private void updateProfileImage() {
        showprogressdialog();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("member_id", member_id);
        params.put("encoded_string", encoded_string);

        client.post(WebServiceURI.urlchangedp, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    response.getString("success");
                    Toast.makeText(Chatting_Activity.this, "Image Uploaded", Toast.LENGTH_LONG).show();

                    File direct = new File(Environment.getExternalStorageDirectory()+"/MIDATEC");

                    if(!direct.exists()){
                        direct.mkdirs();
                    }

                    String image = member_id +".png";
                    File outputFile = new File(new File(Environment.getExternalStorageDirectory()+"/MIDATEC/"), image);
                    if (outputFile.exists()){
                        outputFile.delete();
                    }
                    FileOutputStream outStream = null;

                    try{
                        outStream=new FileOutputStream(outputFile);
                        bm.compress(Bitmap.CompressFormat.PNG,100,outStream);
                        outStream.flush();
                        outStream.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(getApplicationContext(), "could not connect to network", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        storage.getReferenceFromUrl("gs://app-project.example").child("User Images");

        // Handled in two stages. A camera or gallery result starts the crop under 200 or 100, and
        // the crop result then calls setImage. Results other than RESULT_OK are ignored at both
        // stages.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                cropImage(data.getData(), 100);//gallery
            } else if (requestCode == REQUEST_CAMERA) {
                cropImage(Uri.fromFile(filePathImageCamera), 200);//camera
            }
            else if (requestCode == 100) {
                setImage();
            }
            else if (requestCode == 200) {
                setImage();
            }
        }
    }


    private void setImage(){
        final int REQUIRED_SIZE=200;
        // The sampling loop halves the image while both sides would stay at least 200. For
        // example, 1000x800 gives 500x400 at scale 1, so scale becomes 2; then 250x200, so it
        // becomes 4; then 125 fails. inSampleSize 4 decodes about 250x200. The first decode only
        // reads bounds, because inJustDecodeBounds is true.
        Uri selectedImageUri =  Uri.parse(filepath);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(selectedImageUri.toString(), options);
        int scale=1;

        while (options.outWidth / scale / 2>= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
            scale *= 2;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bm=BitmapFactory.decodeFile(selectedImageUri.toString(), options);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 10, bytes);
        bm =BitmapFactory.decodeFile(filepath, options);
        // Shows the cropped picture right away, and compressImage then decodes the same file again
        // for the upload.
        profileimg.setImageBitmap(bm);
        compressImage();

    }

    /**
     * Repeats setImage's downsampling, inserts the bitmap into MediaStore to get a content URI,
     * and uploads that URI to the "images" folder of the storage bucket through sendFileFirebase.
     */
    private void compressImage() {
        final int REQUIRED_SIZE=200;
        Uri selectedImageUri =  Uri.parse(filepath);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(selectedImageUri.toString(), options);
        int scale=1;

        while (options.outWidth / scale / 2>= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
            scale *= 2;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;

        Bitmap bm=BitmapFactory.decodeFile(selectedImageUri.toString(), options);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 10, bytes);
        bm =BitmapFactory.decodeFile(filepath, options);
        String stringPath = MediaStore.Images.Media.insertImage(getApplication().getContentResolver(), bm, "Title", null);
        StorageReference storageRef = storage.getReferenceFromUrl("gs://app-project.example").child("images");
        sendFileFirebase(storageRef , Uri.parse(stringPath));
    }

    /**
     * Builds a 1:1 crop request with a 96x96 output sent to a file from createNewFile, and records
     * that file's path in filepath for setImage. It starts the first activity that answers the
     * crop action. With none available, list.get(0) throws, and the catch shows an error toast.
     */
    private void cropImage(Uri selectedImageUri, int requestCode) {

        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setType("image/*");

            File file = new File(selectedImageUri.toString());
            Uri picUri = Uri.fromFile(file);
            File cropImage = createNewFile("CROP_");
            cropImage.createNewFile();
            List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(cropIntent, 0);

            cropIntent.setData(picUri);
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 96);
            cropIntent.putExtra("outputY", 96);
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.putExtra("return-data", true);
            cropIntent.setDataAndType(Uri.parse(selectedImageUri.toString()), "image/*");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropImage));
            filepath=cropImage.getPath();
            ResolveInfo res = list.get(0);
            Intent i = new Intent(cropIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, requestCode);
        } catch (Exception ex) {
            Intent i = new Intent();
            Toast.makeText(getApplicationContext(), "Error in Uploading Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The name comes from the "login_id" preference, so every crop reuses <login_id>.jpg under
     * MIDATEC. An existing file is deleted and recreated empty so the crop writes into a fresh
     * file.
     */
    private File createNewFile(String prefix) {
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }
        File newDirectory = new File(Environment.getExternalStorageDirectory() + "/MIDATEC/");
        if (!newDirectory.exists()) {
            if (newDirectory.mkdir()) {
                Log.d(getApplication().getClass().getName(), newDirectory.getAbsolutePath() + " directory created");
            }
        }
        File file = new File(newDirectory, preferences.getString("login_id","abc")+".jpg");
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return file;
    }
    /**
     * Uploads under the name "yyyy-MM-dd_hhmmss" followed by "srno_sender". On success the
     * download URL is stored, posted through updateImage, and the cached PNG is deleted. With the
     * cache gone, the next onCreate fails its exists check and loads the new URL through Picasso.
     * Failures are only logged.
     */
    private void sendFileFirebase(StorageReference storageReference, Uri stringPath) {
        if (storageReference != null) {

            String name = DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString();
            StorageReference imageGalleryRef = storageReference.child(name + preferences.getString("srno_sender", "xyzee"));
            UploadTask uploadTask = imageGalleryRef.putFile(stringPath);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("", "onFailure sendFileFirebase " + e.getMessage());
                }
            })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Log.i("", "onSuccess sendFileFirebase");
                            downloadUrl=taskSnapshot.getDownloadUrl();
                            editor.putString("user_image",downloadUrl.toString()).commit();
                            updateImage(downloadUrl);
                            editor.putString("user_image",downloadUrl.toString()).commit();
                            editor.putString("profile_imgurl",downloadUrl.toString()).commit();
                            new File(Environment.getExternalStorageDirectory()+"/MIDATEC/" + member_id + ".png").delete();
                        }
                    });
        }
    }

    /**
     * Posts the storage download URL for the "srno_sender" record, and the server's reply only
     * produces a toast.
     */
    private void updateImage(Uri downloadUrl) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String srno_sender=preferences.getString("srno_sender","");
        params.put("srno",srno_sender);
        params.put("url",downloadUrl);

        client.post(WebServiceURI.urlUpdateImage, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v("kkk","kkkkkk");
                Toast.makeText(getApplicationContext(), "Image Uploaded", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(getApplicationContext(), "could not connect to network", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back opens a non-cancellable confirmation, and only "Yes" finishes the screen. The
        // method returns false for Back and leaves every other key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage("Are You Sure to Exit from this Application?");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Chatting_Activity.this.finish();

                    dialog.cancel();
                }
            });
            dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = dialogBuilder.create();
            alert.show();
            // The buttons are looked up after show, when the dialog has created them, and both get
            // the same green.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.rgb(56, 142, 60));
            // positive button
            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

            pbutton.setTextColor(Color.rgb(56, 142, 60));
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    /**
     * Resizes an image
     * @param maxResolution is the maximum width or height
     * @param bmpSource is the bitmap to resize
     * @return the resized bitmap
     */
    private Bitmap resizeBitmapImageFn(Bitmap bmpSource,int maxResolution){
        int iWidth = bmpSource.getWidth();
        int iHeight = bmpSource.getHeight();
        int newWidth = iWidth ;
        int newHeight = iHeight ;
        float rate = 0.0f;

        // For example, 1200x800 with maxResolution 600 takes the width branch, so rate = 0.5 and
        // the result is 600x400. A square image takes the height branch. An image already within
        // the limit keeps its size and is still passed through createScaledBitmap.
        if(iWidth > iHeight ) {
            if(maxResolution < iWidth ) {
                rate = maxResolution / (float) iWidth ;
                newHeight = (int) (iHeight * rate);
                newWidth = maxResolution;
            }
        } else {
            if(maxResolution < iHeight ) {
                rate = maxResolution / (float) iHeight ;
                newWidth = (int) (iWidth * rate);
                newHeight = maxResolution;
            }
        }
        return Bitmap.createScaledBitmap(bmpSource, newWidth, newHeight, true);
    }
    /**
     * Posts to the stored-contact endpoint, then for each server row scans every phone contact in
     * name order. A match stores a registered row (status "1") with the server's srno, image,
     * uniqueid and QuickBlox id. Afterwards it dismisses pd1, closes the statement and cursor, and
     * asks a new ContactListFragment to reload the list.
     */
    public void getContactListOnRefresh(){
        showprogressdialog1();
        SQLiteDatabase sqliteDatabase = (new MySQLDatabase(getApplication())).getWritableDatabase();
        (new MySQLDatabase(getApplication())).getReadableDatabase();

        st = sqliteDatabase
                .compileStatement("insert into Contact_Detail values(?,?,?,?,?,?,?)");
        client.post(WebServiceURI.urlGetStoredContact, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Cursor phones = getApplication().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+" ASC");
                try {
                    JSONArray jsonArray = response
                            .getJSONArray("getcontact");
                    if (jsonArray.length() < 0) {
                        Toast.makeText(getApplication(), "no Result Found",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The old list goes only once the server has answered.
                        sqliteDatabase.compileStatement("delete from Contact_Detail").executeUpdateDelete();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String temp1="";
                            String contact_number = jsonArray.getJSONObject(i)
                                    .getString("contact_number");
                            String img_uri = jsonArray.getJSONObject(i).getString("img_uri");
                            String srno = jsonArray.getJSONObject(i).getString("srno");
                            String uniqueId = jsonArray.getJSONObject(i).getString("uniqueid");
                            String quickBloxId = jsonArray.getJSONObject(i).getString("quickbloxid");
                            String temp_contactno = contact_number;
                            // Rewinding before each server row makes every row rescan all phone
                            // contacts from the start.
                            phones.moveToPosition(-1);


                            while (phones.moveToNext()) {

                                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                // Dropping the first character lets a local number match its
                                // international form. For example, "09876543210" becomes
                                // "9876543210", which "+919876543210" contains. Numbers shorter
                                // than 6 characters never match, and an empty number makes
                                // substring throw.
                                String phoneNumber1=phoneNumber.substring(1);
                                if (temp_contactno.contains(phoneNumber1)&&
                                        (!temp1.contains(phoneNumber))&&(phoneNumber.length()>=6)) {
                                    // A row the first server row gave this number as unregistered gives way.
                                    sqliteDatabase.delete("Contact_Detail", "number = ?", new String[]{phoneNumber});
                                    st.bindString(1, srno);
                                    st.bindString(2, name);
                                    st.bindString(3, phoneNumber);
                                    st.bindString(4, "1");
                                    st.bindString(5, img_uri);
                                    st.bindString(6, uniqueId);
                                    st.bindString(7, quickBloxId);
                                    // temp1 holds the number last inserted during this server
                                    // row's scan, and a contact whose number it contains is not
                                    // inserted again by that scan.
                                    temp1 = phoneNumber;
                                    st.executeInsert();
                                }
                                    else{
                                    // Unregistered contacts are inserted once, with the first server row.
                                    if(i == 0 && !temp1.contains(phoneNumber)) {
                                        st.bindString(1, "0");
                                        st.bindString(2, name);
                                        st.bindString(3, phoneNumber);
                                        st.bindString(4, "0");
                                        st.bindString(5, "123");
                                        st.bindString(6, "0");
                                        st.bindString(7, "0");

                                        temp1 = phoneNumber;
                                        st.executeInsert();
                                    }
                                }

                            }
                        }
                    }
                    pd1.dismiss();
                    st.close();
                    phones.close();
                    Log.v("sssssssss","sss");
                    ContactListFragment contactListFragment = new ContactListFragment();
                    contactListFragment.getContactListFirstTime();
                } catch (JSONException e) {
                    pd1.dismiss();
                    e.printStackTrace();
                    Log.v("cccccccccccc","ccccc");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pd1.dismiss();
            }

        });


    }
    /**
     * Not cancellable, so only the code's own dismiss calls close it.
     */
    private void showprogressdialog1()
    {
        pd1=new ProgressDialog(this);
        pd1.setTitle("  Please Wait.....");
        pd1.setMessage("Sorry For Interruption.It May Take Sometime");
        pd1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd1.setCancelable(false);
        pd1.show();

    }
    /**
     * push() creates a new child with a unique key and writes a welcome entry with chatref "00".
     * The key goes into uniqueId for updateFirebaseId and into the "notificationapp" preferences
     * with registered set to true. apply() saves in the background before the listener is started
     * again.
     */
    private void notificationCreate() {

        Firebase firebase = new Firebase(Constants.FIREBASE_APP);
        Firebase newFirebase =  firebase.push();
        Map map = new HashMap();
        map.put("msg","Welcome");
        map.put("time","none");
        map.put("chatref","00");
        newFirebase.setValue(map);
        uniqueId = newFirebase.getKey();
        SharedPreferences.Editor editor = getSharedPreferences("notificationapp", MODE_PRIVATE).edit();
        editor.putString("uniqueid", uniqueId);
        editor.putBoolean("registered", true);
        editor.apply();
        startService(new Intent(getBaseContext(), NotificationListener.class));
    }
    //---------------------- AsyncDownload Image From URL -----

    class AsyncDownloadImageToSDCard extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {

            String downloadUrl = params[0];

            try
            {
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();

                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap mBitmap = BitmapFactory.decodeStream(input);
                File direct = new File(Environment.getExternalStorageDirectory()+"/MIDATEC");

                if(!direct.exists()){
                    File wallpaperDirectory = new File(Environment.getExternalStorageDirectory()+"/MIDATEC/");
                    wallpaperDirectory.mkdirs();
                }
                String image = member_id +".png";
                File outputFile = new File(new File(Environment.getExternalStorageDirectory()+"/MIDATEC/"), image);
                if (outputFile.exists()){
                    outputFile.delete();
                }
                FileOutputStream outStream = null;
                try{
                    outStream=new FileOutputStream(outputFile);
                    mBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream);
                    outStream.flush();
                    outStream.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                return "failed";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String failed) {
            if (failed != null) {
                profileimg.setImageResource(R.drawable.profileimg);
            }
        }
    }



    /**
     * Compresses bm to PNG at quality 100 and Base64-encodes it into encoded_string off the main
     * thread. onPostExecute then runs updateProfileImage on the main thread, after the string is
     * ready.
     */
    private class Encode_image extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            encoded_string = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            updateProfileImage();
        }

        private void makeRequest() {

        }
    }

}
