/*
 * Lets the user name a new group, optionally set a group icon from the camera or the gallery, and
 * post the group to the server. The member list, group size and sender details are read from
 * default shared preferences that other screens fill in. The icon travels as a Base64 string in
 * the static encoded_string, paired with the file name in image_name1. Tapping the icon opens a
 * dialog that stores the choice in the static permissionCode; requestPermission then leads to
 * doTaskOnPermissionGranted, and onActivityResult decodes the returned image into bm and encodes
 * it. The floating button sends everything through createGroup, and a success opens
 * Chatting_Activity and closes this screen.
 */
package com.midatec.techbharat.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.Classes.Status;
import com.midatec.techbharat.R;
import com.midatec.techbharat.webhandler.WebServiceURI;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupNameActivity extends AppCompatActivity
{
    EditText etgrpname;
    FloatingActionButton btnok;
    TextView grpmember;
    Bitmap bm;
    SharedPreferences preferences;
    ProgressDialog pd;
    /**
     * Name sent with the icon. It stays "a" while the default icon is in use, and encodeImages
     * sets it to a timestamp.
     */
    String image_name1 ="a";
    /**
     * Static, so it is shared by every instance: 1 means camera and 2 means gallery. The dialog
     * sets it before requestPermission runs, and doTaskOnPermissionGranted reads it to choose
     * which picker to launch.
     */
    static int permissionCode;
    String name,date,status1,profile_url;
    SharedPreferences.Editor editor;
    /**
     * Static and shared by all instances: the icon to send. Each new screen, Remove and a successful
     * create put it back to defaultEncodedString.
     */
    public static   String encoded_string = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAABHNCSVQICAgIfAhkiAAAB6FJREFUeJztnUFy4kYUhv/XSOPswg2inCDKCaJUGcq7garB25ATjGZhw27IzvYsjE8weAtThb1L2a4azQmCT2B8A3s3NqJfFgLjIWoNYNSSnf5WLrWsfs3P61a/ft0ABoPBYDAYDAaDwWAwGAwGw/OAsqi02d9yeCQPQewRqJiFDSoYfAOmgGzxbq/691B3/doFafa3HA7H/+RNiHkYfENW4VfdogidlQEAh7KddzEAgEBFDmVbd73aBQH4N/11rop+W7UL8hy8Y0oWtmbgIYYkjCA5wwiSM4wgOcMIkjO+mRjmeQb90lBFBB4EeS4z6JfGfETgoct6LjPol8Z8RODRGPKcZtAvjdlnb03/eA7ewYxLgAMmHgpgAMsazgf/mv0tB2HoSMAlJocIFYB+ysjkhXj82VtJN+YBZlwyyY6wrJP9BSKvE4GGAILJJb/Z33JkGFaIRZ0Iv6Rm7BrIrSAMnBJke3/7InjqsyYitQG0m71NjyF8Al4/9blpkD9BmL+MAf/D9vkgjcfv1S4CAMFOt+QWgDaIcjV25kYQZr5l4tbB9oWWNYiJ4N5ub9MnphYR/fj0p/K1JPJFQQwAQI6lK5jby4xhuRCEGZcSqH+oXaTiFUkc1C7aO91SIBidp40vfP3VGrntanDz6OLQ73vBD6E9WFSU2cSwV+bVjVkdZlze2ffeXEOU7HRLrgB+A8gD2CEi99vn8QCgIcCBBL4s2vX5fa+4MXoVrCqKJFQP3pydxJXtfipXBKOf9P97tTMCsveQ4/3ts/r3bopeZeUfYNRBcGYl/00JmAjkAlQpAGh2y0MQOrDEcdL6+OQL4TZ75Q6AP5ZsB+4L94GqTBTEAKFc6DmZBReZcblXSxbD73vFRq98iFBeAWh9K8aCRP/TQiivGr3yod/3Eudbe7WzejTfyYZMBJl2U0n37H4qVzZC+4oAf131EuBvhPbV7qdyJem+O/veW1aUV+NXnqpMjqWrKptHf9YJ860E15PGjEavfCgY/TSiBwQqCka/0Ssfqu5pV4MbCa4z8+2izxUSsd7n972ikFDW9V/7Juga1CXku4Na/Kut3/eKP4zsQxDVddgC5s7e9vmfquLd3qYvIBb+MMEYMkmfLOsSADgMfyEW7UW62umgrtdDmL+oxAAArWIAAFG92S19VBUf1C7aYP6y+PPgEMQJQnmFUF4RxMmy455WQcYJ40GjW2prFWMKUb3RLSm/JEk2p4E2QRg4Vc0Jdj+VK0T0Vpct8xDRW9VA/2H7fLCUlzwRbYIQ4tMy/b5XJGZlt6ELYv6ofCUmbumyQ4sg0ZwjPmq7MbJbeViLIVBxY2S34sr2aheBrrmJHkFIduKuN/tbTpZd1TxE9LbZ33LiylRtWDdaBBGWFRvjQSjrOupfCoVNyjasmdQFYcalMobEy8eMUkdhU9QGvk67eg0ewkHc1Z1uyV0pNpU2BGenW4oNdTAjdS9J30OIh3HXidhLu+5VUdmmass6SV0QAcTOPQjCS7vuVVHZpmrLOkm/y7KsYex15vym5qhsU7VljaQuiGpAn1/pyxMq23RsADXZ7znDCJIzjCA5I3VBlKGIDNetv4fKNlVb1kn6HhKGTux1wjD1uldFZZuqLWskdUEkED/rhQzSrntVVLap2rJOUheEmJy468wUpF33qqhsExAvQBBQbJZ5tHqYfrBuefhame3ISD0xO/0xhOCoB0PqpF7/0sTb1OxvOTqCoVpee2UYxiemWaKjo/5l+Grdxy41K9uwZrQIQkzKNQZmPtJhwyIw85EqgU/VhnWjRxAit9nb9OLK7uxRa5kMwbRg5ts7e9SKK2v2Nj1dsTeNaUAiNr+pXQ1uWGSQjzUHC0pIb6X3uuzQmAaE16qVuIM3ZydZdl3MfKTa2xHZTJ4uW7TGsgqkTjre3z73ARxrNGfK8aTuWJJsTgPNwUXydnubysZ/te51i3KctEclslWfdwDZHPH3XtV1tavBTbRhJv3ui5mPksTY6ZZc0jh2TMnkzEUBqNM2EXVfklBN4+2LmW8loZrUTfl9ryiAj/+bMxeJyN0Y2Z+T7jl4c3ZyZ4+cdXoLMx/d2SNHNYAD082f9ueslpgzW6AiIjdpbwYQdWH72+c+LPEzgL9Wi33xNYC/YImf97fP/aSdW9MNQ1mu9+dgWzQP7uzR78tsiyZijyA8MJz5bczMuARhyJABMwXLbYvOzjOmO6gyFwSIRJHAn2kdp/E9JnvfP2bpGdlsaVNARK4gfG50S9oz4Rvd0ltByMwz5sn64IAHCFQEod3slSpjxru0vWWnW3KjSZ/eecb3yI0gM8grEP5pdMsnRPJItdFnVaIgJ73PmxBTcihIRHQSnKg0uqUBgA7ZhdNVMwej01bHrwHUgXx0TSpyMagvDGPIhBNwdMQf24XruCP+aDT+SQIuiBxiVHK57WGOvBw+sxwEhwAfRGAACCWavfK394QSTDT7pmXyG0Krk4u3LMMMI0jOMILkjNnJ1jlY1/6/8vizn3kI5TeT8MXz6LN/EIQs4Rsv0Q8z35I1SwB5EGSv+veQ7ILLwKkRJn2Y+ZaBU7ILbhY/YGkwGAwGg8FgMBgMBoPBYDAYDIY0+RfUwjlzy5XRdgAAAABJRU5ErkJggg==";
    /**
     * Copies the static field once, when the class is loaded, so it keeps the default icon.
     */
    static String defaultEncodedString = CreateGroupNameActivity.encoded_string;
    String login_id;
    /**
     * Request codes that onActivityResult uses to tell a camera result (0) from a gallery result
     * (1).
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    Status status;

    @Override
    protected void onStart() {
        // onStart runs after onCreate, which has already created status.
        status.callNotification("Online",getApplicationContext());
        super.onStart();
    }

    @Override
    protected void onPause() {
        status.callNotification(status.createImgName(),getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_name);
        status = new Status();
        status.callNotification("Online",getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplication());
        etgrpname = (EditText) findViewById(R.id.etgrpsubject);
        grpmember = (TextView)  findViewById(R.id.textView2);
        // Shows the member text stored under "member", or nothing when that key is absent.
        grpmember.setText(preferences.getString("member",""));

        profileimg = (CircleImageView)findViewById(R.id.cirprofile_img1);
        encoded_string = defaultEncodedString;

        login_id= preferences.getString("login_id","abc");
        profile_url = preferences.getString("group_icon_uri","xy12z");
        // Year-month-day with a four-digit year. It is fixed once, when the screen is created, and
        // sent as the group's date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = simpleDateFormat.format(new Date());


        btnok = (FloatingActionButton)findViewById(R.id.floating);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected; text made only of spaces is still
                // sent.
                if(!etgrpname.getText().toString().equals("")) {

                    createGroup();
                }else{
                    Toast.makeText(getApplication(),"Plz specify grp name",Toast.LENGTH_LONG).show();
                }

            }
        });
        profileimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeImgDialog();

            }
        });


    }

    private void showprogressdialog() {
        // Each call creates a new dialog and overwrites pd, and the request callbacks dismiss
        // whatever pd holds when they run.
        pd = new ProgressDialog(this);
        pd.setTitle("Please Wait.....");
        pd.setMessage("Loading data.....");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }


    /**
     * Every preference missing here is sent as an empty string. The icon and name fields carry
     * either the defaults or the latest image picked on this screen.
     */
    private void createGroup(){

        showprogressdialog();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String created_by = preferences.getString("user_name","") ;
        params.put("created_by",created_by);
        String created_by_srno = preferences.getString("srno_sender","");
        params.put("created_by_srno",created_by_srno);

        params.put("date",date);
        String number_of_user = preferences.getString("grpsize","");
        params.put("number_of_user",number_of_user);
        String users_name =preferences.getString("grpusername","");
        params.put("users_name",users_name);
        String users_srno = preferences.getString("grpusersrno","");
        params.put("users_srno",users_srno);
        // Reads the static field, which holds the default icon unless encodeImages has run since
        // the screen opened.
        String encoded_string = CreateGroupNameActivity.encoded_string;
        params.put("group_icon_uri",encoded_string);


        params.put("image_name1",image_name1);
        params.put("group_name",etgrpname.getText().toString());



        client.post(WebServiceURI.urlGetStoredGroup, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    // Only "1" counts as success. The shared icon and name are reset so the next
                    // group starts from the defaults; any other value closes the dialog and says so.
                    if (response.getString("success").equals("1")) {
                        CreateGroupNameActivity.encoded_string=defaultEncodedString;
                        image_name1="a";
                        Toast.makeText(getApplication(), "Group Created", Toast.LENGTH_LONG).show();
                        // Closes this screen before opening the chat list, and the progress dialog
                        // is dismissed last.
                        finish();
                        Intent intent;
                        intent = new Intent(getApplicationContext(), Chatting_Activity.class);
                        startActivity(intent);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                        Toast.makeText(getApplication(), "Group Not Created", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                pd.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // The group screen stays open with its inputs intact, so the user can press the
                // button again.
                pd.dismiss();
                Toast.makeText(getApplication(), "Network Connection Error", Toast.LENGTH_LONG).show();

                pd.dismiss();

            }
        });


    }




    /*----------Method to create Image Name-------------*/
    private String createImgName() {
        // Produces a 17-digit string made of day (2), month (2), year (4), hour (2), minute (2),
        // second (2) and milliseconds (3). Two calls in the same millisecond give the same name.
        SimpleDateFormat sdfDate = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }

    /**
     * From API 23 (M) storage and camera are checked separately; a granted check calls
     * doTaskOnPermissionGranted, once even when both are granted.
     */
    public void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage is checked first and camera second. Each missing permission is asked for
            // with request code 1, and this call then launches nothing for that permission.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                doTaskOnPermissionGranted();

            } else {
                Log.v("tag", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }

            if (checkSelfPermission(Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED)
            {
                Log.v("tag","Permission is granted");
                // With storage granted too, the task has already run above.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    doTaskOnPermissionGranted();

            } else {
                Log.v("tag","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);

            }
        }
        else {

            // Below API 23, permissions are granted at install time, so the picker is launched
            // straight away.
            Log.v("Tag","Permission is granted");
            doTaskOnPermissionGranted();
        }
    }
    public void doTaskOnPermissionGranted() {

        // Camera capture: with no output URI given, the result carries a small bitmap under the
        // "data" extra, which onCaptureImageResult reads.
        if(permissionCode==1){
            // opens camera with an intent
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAMERA);
            hasPermissionInManifest(this, MediaStore.ACTION_IMAGE_CAPTURE);

        }
        // Gallery pick limited to image types and wrapped in a chooser. The picked content URI
        // arrives in onActivityResult under SELECT_FILE.
        if(permissionCode==2){
            // opens gallery
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent, "Select File"),
                    SELECT_FILE);
        }
    }

    private void showChangeImgDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.change_profile_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The dialog inflates its own copy of the layout, so the three options below must be
        // looked up on the dialog and not on promptsView.
        dialog.setContentView(li.inflate(R.layout.change_profile_dialog, null));
        alertDialogBuilder.setView(promptsView);

         alertDialogBuilder.create();


        TextView gallery = (TextView) dialog.findViewById(R.id.tvGallery);
        TextView remove = (TextView) dialog.findViewById(R.id.tvRemove);
        TextView camera = (TextView) dialog.findViewById(R.id.tvCamera);

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before requestPermission, because a granted check launches the
                // picker at once and reads this value.
                permissionCode=2;
                requestPermission();
                dialog.dismiss();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removedp shows its own progress dialog, and this option dialog closes right away
                // without waiting for the reply.
                Removedp();
                dialog.dismiss();

            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionCode=1;
                requestPermission();
                dialog.dismiss();

            }
        });

        dialog.setCancelable(true);
        dialog.show();



    }
    /**
     * Scans the permissions the package requests and returns true on the first exact string match.
     * It returns false when none are declared, when none match, or when the package lookup fails.
     */
    public boolean hasPermissionInManifest(Context context, String permissionName) {
        final String packageName = context.getPackageName();
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null && declaredPermissions.length > 0) {
                for (String p : declaredPermissions) {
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
     * Posts an empty member_id, puts back the default icon, then deletes the local icon file named image_name1 + ".png"; while
     * image_name1 is still "a" that file is "a.png".
     */
    private void Removedp() {
        showprogressdialog();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Only member_id is posted, with an empty value; the group name and icon name are not
        // sent.
        params.put("member_id","");


        client.post(WebServiceURI.urlremovedp, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getString throws JSONException when "success" is missing, which skips every
                    // reset step below and goes to the catch. Any value that is present is treated
                    // as a removal.
                    String  message =   response.getString("success");
                    Toast.makeText(CreateGroupNameActivity.this,"Image Removed",Toast.LENGTH_LONG).show();
                    encoded_string = defaultEncodedString;
                    profileimg.setImageResource(R.drawable.profileimg);

                    File direct = new File(Environment.getExternalStorageDirectory() + "/MIDATEC/Group");
                    if (!direct.exists())
                    {
                        File wallpaperDirectory = new File("/sdcard/MIDATEC/Group/");
                        // mkdir creates only the last path level, so it succeeds only if MIDATEC
                        // already exists.
                        direct.mkdir();
                    }
                    // The icon name still in image_name1. A timestamp name from encodeImages is
                    // not reset here, so a later create still sends that name together with the
                    // default icon.
                    String myfile = image_name1 + ".png";
                    File outputFile = new File(new File(Environment.getExternalStorageDirectory() + "/MIDATEC/Group/"), myfile);
                    if (outputFile.exists())
                    {
                        outputFile.delete();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the dialog closes whether or not the reply could be
                // parsed.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chatting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean valid=true;
        int id = item.getItemId();

        // The app's settings and home items open those screens. The up arrow, enabled in onCreate,
        // goes back to Chatting_Activity. Each of these closes this screen and returns true; any
        // other item is passed to the superclass.
        if(id == R.id.settings)
        {
            startActivity(new Intent(CreateGroupNameActivity.this,SettingActivity.class));
            finish();
        }
        else if(id == R.id.home)
        {
            startActivity(new Intent(CreateGroupNameActivity.this,HomeActivity.class));
            finish();
        }
        else {

            switch(item.getItemId()){
                case android.R.id.home:
                {
                startActivity(new Intent(CreateGroupNameActivity.this,Chatting_Activity.class));
                finish();
                    break;
                }
                default:
                    valid=super.onOptionsItemSelected(item);
            }
        }
        return valid;

    }
    /**
     * Set in onCreate. The image callbacks also draw the chosen bitmap into it, and Removedp puts
     * back the default drawable.
     */
    CircleImageView profileimg;
    private void onCaptureImageResult(Intent data) {
        // This is the small thumbnail bitmap the camera returns, not a full-size photo.
        bm = (Bitmap) data.getExtras().get("data");
        encodeImages();
        profileimg.setImageBitmap(bm);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery result is ignored, so the current icon and its encoding
        // stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);

        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {


        Uri selectedImageUri = data.getData();
        // Resolves the content URI to a file path through the DATA column, so the image can be
        // decoded from the file.
        String[] projection = { MediaStore.MediaColumns.DATA };
        try {
            Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
                    null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();

            String selectedImagePath = cursor.getString(column_index);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the size, without allocating pixels, so the sample size
            // can be chosen before the real decode.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(selectedImagePath, options);
            final int REQUIRED_SIZE = 200;
            int scale = 1;
            // Doubles the scale while halving the image once more would still leave both sides at
            // least 200. For example, with 1600x1200: at scale 1, 800 and 600 pass, so scale
            // becomes 2; at scale 2, 400 and 300 pass, so it becomes 4; at scale 4, the height
            // gives 150, which fails, so scale stays 4 and the decoded image is about 400x300.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                    && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;


            bm = BitmapFactory.decodeFile(selectedImagePath, options);

            encodeImages();
            profileimg.setImageBitmap(bm);
        } catch (Exception e) {
            Toast.makeText(this, "Error in Uploading Image",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Needs bm to be set first; both image callbacks assign it right before calling this.
     */
    public void encodeImages()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 10 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 10, stream);
        byte[] byte_arr = stream.toByteArray();
        // The DEFAULT flag wraps the output with line breaks. This overwrites the shared static
        // icon that createGroup sends.
        encoded_string = Base64.encodeToString(byte_arr, Base64.DEFAULT);
        // Gives the new icon a fresh timestamp name, so the icon and its name always change
        // together.
        image_name1 = createImgName();

    }
}
