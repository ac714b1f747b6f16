/*
 * Launcher that either forwards the user at once or registers them. PrefManager's first-launch
 * flag decides: once the flag is false, onCreate opens Chatting_Activity before any layout is set.
 * On a first launch it reads the city from GPSTracker and checks the name and number. It then
 * posts them to the register URL, and on success "1" it copies the returned user into the default
 * prefs, clears the flag and opens the chat list.
 */
package com.midatec.techbharat.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.R;
import com.midatec.techbharat.webhandler.WebServiceURI;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. On the first launch it registers the user with a name and mobile number and stores
 * the returned user in the default prefs; every later launch goes straight to Chatting_Activity.
 */
public class MainActivity extends AppCompatActivity {

    EditText etname, etmobile;
    Button btnregister;
    SharedPreferences preferences;
    PrefManager prefManager;
    ProgressDialog pd;
    String city_gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // Returning right after openChatting skips setContentView and every view lookup, so none
        // of the fields below are set on this path.
        if (!prefManager.isFirstTimeLaunch()) {
            openChatting();
            return;
        }
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        etname = (EditText) findViewById(R.id.etname);
        etmobile = (EditText) findViewById(R.id.etmobile);
        btnregister = (Button) findViewById(R.id.btnregister);
        // The city is read once, before the button can be tapped. It is null when no location or
        // address was found, and register then sends an empty city.
        city_gps = new GPSTracker(this).getCity();

        btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etname.getText().toString().trim();
                // Removes every non-digit except a plus at the very start: "+91 98-765 43210"
                // becomes "+919876543210".
                String mobile = etmobile.getText().toString().trim().replaceAll("(?!^\\+)[^0-9]", "");
                if (name.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Your Name", Toast.LENGTH_SHORT).show();
                } else if (mobile.replaceAll("[^0-9]", "").length() < 8) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else {
                    register(name, mobile);
                }
            }
        });
    }

    private void register(String name, String mobile) {
        // The dialog is not cancelable, so it blocks the screen while the request runs; both
        // callbacks dismiss it.
        pd = new ProgressDialog(this);
        pd.setTitle("Please Wait.....");
        pd.setMessage("Registering.....");
        pd.setCancelable(false);
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("user_name", name);
        params.put("login_id", mobile);
        params.put("city", city_gps == null ? "" : city_gps);
        client.post(WebServiceURI.urlRegistered, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                pd.dismiss();
                try {
                    // getString throws JSONException on a missing key. If any field below is
                    // absent, the chain stops before commit, so nothing is saved, the first-launch
                    // flag stays set and no message is shown.
                    if (response.getString("success").equals("1")) {
                        String img_uri = response.getString("img_uri");
                        // The image URL is stored under three keys and the login id under two.
                        // OpenChatActivity reads "srno_sender" and "user_image" to build the
                        // sender of its messages.
                        preferences.edit()
                                .putString("srno_sender", response.getString("srno"))
                                .putString("login_id", response.getString("login_id"))
                                .putString("login_id1", response.getString("login_id"))
                                .putString("user_name", response.getString("user_name"))
                                .putString("user_status", response.getString("status"))
                                .putString("profile_imgurl", img_uri)
                                .putString("user_image", img_uri)
                                .putString("img_uri", img_uri)
                                .putString("quickbloxid", response.getString("quickbloxid"))
                                .commit();
                        // The flag is cleared only after the user data has been committed, so
                        // registration is skipped only once that data is stored.
                        prefManager.setFirstTimeLaunch(false);
                        openChatting();
                    } else {
                        Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "could not connect to network", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openChatting() {
        startActivity(new Intent(this, Chatting_Activity.class));
        finish();
    }
}
