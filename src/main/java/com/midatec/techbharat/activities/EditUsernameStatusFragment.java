/*
 * Shows the stored name and status in two text boxes and saves each one through its own button.
 * Both buttons go through save, which posts the user's "srno_sender" id and the new value to the
 * server. Only when the JSON reply has success "1" does save write the value to the matching pref,
 * where later screens read it. A blank name is refused before any request is made, while a blank
 * status is sent as it is.
 */
package com.midatec.techbharat.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.R;
import com.midatec.techbharat.webhandler.WebServiceURI;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Shows and changes the user's name and status. Each change is posted for the srno_sender user,
 * and the pref ("user_name" or "user_status") is updated once the server accepts it.
 */
public class EditUsernameStatusFragment extends Fragment {

    EditText etusername, etstatus;
    SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_username_status, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        etusername = (EditText) view.findViewById(R.id.etusername);
        etstatus = (EditText) view.findViewById(R.id.etstatus);
        // Both boxes start from the prefs and are empty when nothing has been stored yet.
        etusername.setText(preferences.getString("user_name", ""));
        etstatus.setText(preferences.getString("user_status", ""));

        ((Button) view.findViewById(R.id.btnsaveusername)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etusername.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Your Name", Toast.LENGTH_SHORT).show();
                } else {
                    save(WebServiceURI.urlchangeusername, "user_name", name, "Username Changed");
                }
            }
        });
        ((Button) view.findViewById(R.id.btnsavestatus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request field here is "status", but the pref key is "user_status"; save maps
                // one onto the other.
                save(WebServiceURI.urlchangestatus, "status", etstatus.getText().toString().trim(), "Status Changed");
            }
        });
        return view;
    }

    /**
     * field is the request parameter name and also picks the pref key: "status" is stored under
     * "user_status" and any other field under "user_name". done is the toast text shown on
     * success.
     */
    private void save(String url, final String field, final String value, final String done) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("srno", preferences.getString("srno_sender", ""));
        params.put(field, value);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optString gives an empty string when "success" is missing, so such a reply
                // counts as not changed instead of throwing.
                if (response.optString("success").equals("1")) {
                    // commit writes synchronously, so the pref already holds the new value when
                    // the toast appears.
                    preferences.edit().putString(field.equals("status") ? "user_status" : "user_name", value).commit();
                    Toast.makeText(getActivity(), done, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Not Changed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The prefs are left untouched, so the box text and the stored value can differ
                // until the next successful save.
                Toast.makeText(getActivity(), "could not connect to network", Toast.LENGTH_LONG).show();
            }
        });
    }
}
