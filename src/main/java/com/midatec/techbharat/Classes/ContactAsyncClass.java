/*
 * Runs the same Contact_Detail rebuild as ContactAsync, started through the raw AsyncTask
 * doInBackground, which calls synchContact and returns null at once. synchContact compiles the
 * insert into the st field and posts to the stored-contacts endpoint with empty parameters. The
 * success callback deletes every row, then pairs each server entry with each phone-book number.
 * Unlike ContactAsync, only the match test drops a number's first character; the length check, the
 * duplicate checks and the stored value all use the full number. Failures change nothing.
 */
package com.midatec.techbharat.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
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

public class ContactAsyncClass extends AsyncTask
{
    Context context;
    Cursor cursor1;
    SQLiteStatement st;

    /**
     * Package-private, so only code in this package can create the task.
     */
    ContactAsyncClass(Context context)
    {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        synchContact();
        return null;
    }

    private void synchContact()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The callback captures this handle and uses it after synchContact has already returned.
        SQLiteDatabase sqliteDatabase = new MySQLDatabase(context).getWritableDatabase();
        new MySQLDatabase(context).getReadableDatabase();
        // Cleared only once the server answers, so if the request fails the table keeps its rows.
        String query = "delete from Contact_Detail";
        String sql1 = "insert into Contact_Detail values(?,?,?,?,?,?,?)";
        st = sqliteDatabase.compileStatement(sql1);

        client.post(WebServiceURI.urlGetStoredContact, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // Rescanned from the first row for every server entry.
                final Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

                try
                {
                    JSONArray jr = response.getJSONArray("getcontact");
                    // The delete comes after the array is read, so a reply without getcontact
                    // keeps the old rows. An empty array still clears the table and inserts
                    // nothing.
                    sqliteDatabase.compileStatement(query).executeUpdateDelete();
                    // Numbers inserted as registered; the others go in once, on the last entry's scan.
                    Set<String> matched = new HashSet<String>();

                    if (jr.length() >= 0) {
                        for (int j = 0; j < jr.length(); j++)
                        {

                            // The number last inserted in this entry's scan.
                            String temp = "";
                            String temp_contactno = jr.getJSONObject(j).getString("contact_number");
                            String temp_imguri = jr.getJSONObject(j).getString("img_uri");
                            String temp_srno = jr.getJSONObject(j).getString("srno");
                            String temp_uniqueid = jr.getJSONObject(j).getString("uniqueid");
                            String temp_quickbloxid = jr.getJSONObject(j).getString("quickbloxid");
                            phones.moveToPosition(-1);
                            while (phones.moveToNext())
                            {


                                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                                // Stored and compared unchanged, for example "+15550001234".
                                // phoneNumber1, "15550001234", serves only the contains test
                                // against contact_number.
                                String phoneNumber=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                String phoneNumber1=phoneNumber.substring(1);
                                // The length test counts the full number, so a six-character entry
                                // passes here even though its shortened form has five characters.
                                // temp blocks a repeat only when the same number follows directly.
                                if (temp_contactno.contains(phoneNumber1) && !temp.contains(phoneNumber) && phoneNumber.length() >= 6) {
                                    st.bindString(1, temp_srno);
                                    st.bindString(2, name);
                                    st.bindString(3, phoneNumber);
                                    st.bindString(4, "1");
                                    st.bindString(5, temp_imguri);
                                    st.bindString(6, temp_uniqueid);
                                    st.bindString(7, temp_quickbloxid);
                                    Log.v("BBBB", "update");
                                    temp = phoneNumber;
                                    matched.add(phoneNumber);
                                    st.executeInsert();
                                } else {
                                    // Unmatched rows get ids "0" at positions 6 and 7, because
                                    // bindings persist between inserts.
                                    if (j == jr.length() - 1 && !matched.contains(phoneNumber) && !temp.contains(phoneNumber))
                                    {
                                        st.bindString(1, "0");
                                        st.bindString(2, name);
                                        st.bindString(3, phoneNumber);
                                        st.bindString(4, "0");
                                        st.bindString(5, "123");
                                        st.bindString(6, "0");
                                        st.bindString(7, "0");
                                        Log.v("AAAA", "update");
                                        temp = phoneNumber;
                                        st.executeInsert();
                                    }
                                }

                            }


                        }

                    } else {
                        Toast.makeText(context, "no Result Found", Toast.LENGTH_SHORT).show();
                    }
                    // Closed only after a full pass. Each synchContact call compiles its own
                    // statement.
                    st.close();
                    phones.close();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Failures are ignored; the table keeps its rows.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
            }
        });

    }
}
