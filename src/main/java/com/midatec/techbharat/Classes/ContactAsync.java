/*
 * Refreshes the local Contact_Detail table by posting to the stored-contacts endpoint and, when
 * the reply arrives, pairing each server entry with the device's phone numbers. doInBackground
 * only opens the database, compiles the insert into the shared st field and queues the request.
 * All deletes and inserts happen later, in onSuccess. A phone-book number found inside a server
 * entry's contact_number is stored with status "1" and that entry's srno, image and ids. The
 * remaining numbers are stored with status "0" during the last entry's scan. onFailure dismisses
 * pd1 if it is set and shows a toast through the main looper.
 */
package com.midatec.techbharat.Classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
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

import java.util.HashSet;
import java.util.Set;

/**
 * Rebuilds Contact_Detail from the server's stored contacts and the device phone book. The table
 * is emptied and refilled inside the HTTP callback, once the server has answered.
 */
public class ContactAsync extends AsyncTask<String, String, String>
{

    Context context;
    /**
     * Compiled in doInBackground and reused by the callback for every row. Each insert rebinds all
     * seven positions in the order srno, name, number, status, image, uniqueid, quickbloxid.
     */
    SQLiteStatement st;
    /**
     * Set only by showprogressdialog1, which is why the failure and JSON-error paths check it for
     * null before dismissing.
     */
    ProgressDialog pd1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Left empty, so the stored-contacts request is posted with no parameters.
     */
    RequestParams params1 = new RequestParams();

    public ContactAsync(Context context)
    {

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null as soon as the request is queued, so the task ends before the table is touched.
     * The String arguments are not read.
     */
    @Override
    protected String doInBackground(String... params)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SQLiteDatabase sqliteDatabase = new MySQLDatabase(context).getWritableDatabase();
        new MySQLDatabase(context).getReadableDatabase();
        // The table is cleared only when the server answers, so a failed request keeps its rows.
        String query = "delete from Contact_Detail";
        String sql1 = "insert into Contact_Detail values(?,?,?,?,?,?,?)";
        st = sqliteDatabase.compileStatement(sql1);

        // The reply must hold a getcontact array of objects with string fields contact_number,
        // img_uri, srno, uniqueid and quickbloxid. Any missing key raises JSONException.
        client.post(WebServiceURI.urlGetStoredContact, params1, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // Every phone row, sorted by display name. The same cursor is rescanned from the
                // start for each server entry, so the work grows as entries times phone rows.
                final Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                try
                {
                    JSONArray jr = response.getJSONArray("getcontact");
                    // Runs only after getJSONArray succeeds, so a reply without getcontact keeps
                    // the old rows. An empty array clears the table and inserts nothing, because
                    // the unmatched branch needs a last entry to run in.
                    sqliteDatabase.compileStatement(query).executeUpdateDelete();
                    // Numbers inserted as registered; the others go in once, on the last entry's scan.
                    Set<String> matched = new HashSet<String>();


                    if (jr.length() >= 0) {
                        for (int j = 0; j < jr.length(); j++)
                        {

                            // temp holds the number last inserted in this entry's scan.
                            String temp = "";
                            String temp_contactno = jr.getJSONObject(j).getString("contact_number");
                            String temp_imguri = jr.getJSONObject(j).getString("img_uri");
                            String temp_srno = jr.getJSONObject(j).getString("srno");
                            String temp_uniqueid = jr.getJSONObject(j).getString("uniqueid");
                            String temp_quickbloxid = jr.getJSONObject(j).getString("quickbloxid");
                            // Rewinds the cursor so that moveToNext starts each scan at the first
                            // row.
                            phones.moveToPosition(-1);
                            while (phones.moveToNext())
                            {


                                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                // Drops the first character before both matching and storing, so
                                // "+15550001234" becomes "15550001234". The six-character minimum
                                // applies to this shortened value.
                                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).substring(1);

                                // This is a substring test, so "15550001234" also matches a server
                                // value of "9115550001234". temp only remembers the most recent
                                // insert, so it blocks a repeat only when the same number comes
                                // straight after. A number that matches several entries is
                                // inserted once per entry.
                                if (temp_contactno.contains(phoneNumber) && !temp.contains(phoneNumber) && phoneNumber.length() >= 6) {
                                    st.bindString(1, temp_srno);
                                    st.bindString(2, name);
                                    st.bindString(3, phoneNumber);
                                    st.bindString(4, "1");
                                    st.bindString(5, temp_imguri);
                                    st.bindString(6, temp_uniqueid);
                                    st.bindString(7, temp_quickbloxid);
                                    temp = phoneNumber;
                                    matched.add(phoneNumber);
                                    st.executeInsert();



                                } else {
                                    // Rows with no match get srno "0", status "0", image "123" and
                                    // ids "0".
                                    if (j == jr.length() - 1 && !matched.contains(phoneNumber) && !temp.contains(phoneNumber))
                                    {
                                        // Unmatched numbers are not added to matched. A number
                                        // listed twice in the phone book, with other rows between
                                        // the two, is therefore inserted twice.
                                        st.bindString(1, "0");
                                        st.bindString(2, name);
                                        st.bindString(3, phoneNumber);
                                        st.bindString(4, "0");
                                        st.bindString(5, "123");
                                        st.bindString(6, "0");
                                        st.bindString(7, "0");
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
                    // A parse error partway through keeps the rows already inserted, since no
                    // transaction wraps the inserts.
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
                // The callback runs on the request's thread (doInBackground has no looper), where a
                // toast cannot be made.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Network Connection Problem", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return null;
    }

    /**
     * Builds and shows the spinner whose reference the failure and JSON-error paths dismiss.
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
