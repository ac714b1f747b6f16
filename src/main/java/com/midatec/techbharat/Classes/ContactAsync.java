package com.midatec.techbharat.Classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.db.MySQLDatabase;
import com.midatec.techbharat.webhandler.WebServiceURI;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds Contact_Detail from the server's stored contacts and the device phone book. The table
 * is emptied first and refilled later, inside the HTTP callback.
 */
public class ContactAsync extends AsyncTask<String, String, String>
{

    Context context;
    SQLiteStatement st;
    ProgressDialog pd1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params1 = new RequestParams();

    public ContactAsync(Context context)
    {

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected String doInBackground(String... params)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SQLiteDatabase sqliteDatabase = new MySQLDatabase(context).getWritableDatabase();
        new MySQLDatabase(context).getReadableDatabase();
        // The table is cleared before the request is sent, so it stays empty until onSuccess runs,
        // and it stays empty if the request fails.
        String query = "delete from Contact_Detail";
        st = sqliteDatabase.compileStatement(query);
        st.executeUpdateDelete();
        // Bind positions are srno, name, number, status flag, image uri, unique id and quickblox
        // id. Bindings persist between executeInsert calls.
        String sql1 = "insert into Contact_Detail values(?,?,?,?,?,?,?)";
        st = sqliteDatabase.compileStatement(sql1);

        // post returns at once, so doInBackground finishes before any row is inserted.
        client.post(WebServiceURI.urlGetStoredContact, params1, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // One cursor, sorted by display name, is scanned again for every server entry.
                final Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
                try
                {
                    JSONArray jr = response.getJSONArray("getcontact");


                    if (jr.length() >= 0) {
                        for (int j = 0; j < jr.length(); j++)
                        {

                            // temp is reset for each server entry, so the same phone-book row can
                            // be inserted once per entry.
                            String temp = "";
                            String temp_contactno = jr.getJSONObject(j).getString("contact_number");
                            String temp_imguri = jr.getJSONObject(j).getString("img_uri");
                            String temp_srno = jr.getJSONObject(j).getString("srno");
                            String temp_uniqueid = jr.getJSONObject(j).getString("uniqueid");
                            String temp_quickbloxid = jr.getJSONObject(j).getString("quickbloxid");
                            phones.moveToFirst();
                            while (phones.moveToNext())
                            {


                                String name = phones.getString(phones.getColumnIndex("display_name"));
                                // Drops the first character of the stored number, so
                                // "+919876543210" becomes "919876543210". An empty number throws
                                // here.
                                String phoneNumber = phones.getString(phones.getColumnIndex("data1")).substring(1);

                                // A match needs the server number to contain the trimmed device
                                // number, the number to differ from the last one inserted, and at
                                // least 6 characters. For example, "919876543210" contains
                                // "9876543210".
                                if (temp_contactno.contains(phoneNumber) && !temp.contains(phoneNumber) && phoneNumber.length() >= 6) {
                                    st.bindString(1, temp_srno);
                                    st.bindString(2, name);
                                    st.bindString(3, phoneNumber);
                                    st.bindString(4, "1");
                                    st.bindString(5, temp_imguri);
                                    st.bindString(6, temp_uniqueid);
                                    st.bindString(7, temp_quickbloxid);
                                    temp = phoneNumber;
                                    st.executeInsert();



                                } else {
                                    // Rows with no match get srno "0", status "0" and image "123".
                                    // Positions 6 and 7 keep whatever was bound before.
                                    if (!temp.contains(phoneNumber))
                                    {
                                        st.bindString(1, "0");
                                        st.bindString(2, name);
                                        st.bindString(3, phoneNumber);
                                        st.bindString(4, "0");
                                        st.bindString(5, "123");
                                        temp = phoneNumber;
                                        st.executeInsert();
                                    }
                                }

                            }


                        }

                    } else {
                        Toast.makeText(context, "no Result Found", Toast.LENGTH_SHORT).show();
                    }
                    phones.close();

                } catch (JSONException e) {
                    // pd1 is only set by showprogressdialog1, so it may be null here.
                    if (pd1 != null) {
                        pd1.dismiss();
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (pd1 != null) {
                    pd1.dismiss();
                }
                Toast.makeText(context, "Network Connection Problem", Toast.LENGTH_SHORT).show();
            }
        });
        return null;
    }

    /**
     * ProgressDialog must be created and shown on the UI thread.
     */
    private void showprogressdialog1()
    {
        pd1 = new ProgressDialog(context);
        pd1.setTitle("  Please Wait.....");
        pd1.setMessage("Synchronizing Your Phone Contacts. It May Take Sometime.");
        pd1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd1.show();
    }


    }
