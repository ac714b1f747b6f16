/*
 * Shows the phone's contacts as a list. People the server recognizes come first and are offered
 * chat; everyone else is offered an invite. A sync copies the phone book into the local
 * Contact_Detail table, posts a list of eight-digit number keys to a web service, and marks each
 * row matching a returned number with status 1 plus the server's ids and picture. Every load path
 * ends in getContactListFirstTime, which rereads the table into mAppList; both the adapter and the
 * item click index that list. pd1 must be shown before getContactListOnRefresh, because only the
 * request callbacks dismiss it. Taps write the chosen contact into default shared preferences
 * before ChatActivity starts.
 */
package com.midatec.techbharat.fragments;

import android.annotation.SuppressLint;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.Classes.ContactPojo;
import com.midatec.techbharat.R;
import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.OpponentsActivity;
import com.midatec.techbharat.db.MySQLDatabase;
import com.midatec.techbharat.webhandler.WebServiceURI;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the contact list screen. Its own item-click and selection methods are empty;
 * list taps are handled by the anonymous listener set in onCreateView.
 */
public class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    View view;
    Toolbar toolbar;
    ImageView refresh;
    String contact_name;
    String contact_number;
    Context ctx;
    android.database.sqlite.SQLiteDatabase sqlitedb1;
    ProgressDialog pd;
    ProgressDialog pd1;
    Cursor cursor1, NamoCursor;
    /**
     * Shared statement handle, reassigned by every method that writes Contact_Detail; each compile
     * replaces the previous handle, so no method can rely on what it held after another method
     * ran.
     */
    SQLiteStatement st;
    Context context;
    MySQLDatabase db1;
    ArrayList<String> contactlist = new ArrayList<String>();
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = new RequestParams();
    /**
     * Seed of the quoted number-key list; getContactListOnRefresh resets it and appends one key
     * per inserted number.
     */
    String contact = "0000000";
    /**
     * Default shared preferences, loaded in onCreateView; they hold phoneContactCount and the
     * selected receiver's details that the adapter's listeners write.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    List<ContactPojo> contactlist_pojo;
    private SharedPrefsHelper sharedPrefsHelper;
    /**
     * Rows shown by the list. getContactListFirstTime clears and refills this same object, and
     * each AppAdapter keeps a reference to it, so a row position in the ListView is also an index
     * here.
     */
    private List<ContactPojo> mAppList = new ArrayList<ContactPojo>();
    private List<ContactPojo> mAppListDB;
    private ListView mListView;
    private AppAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The refresh icon is looked up on the host activity's toolbar, so this fragment needs an
        // activity whose layout has that toolbar with a refresh child.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        refresh = (ImageView) toolbar.findViewById(R.id.refresh);
        context = getActivity();
        refresh = (ImageView) toolbar.findViewById(R.id.refresh);
        mListView = (ListView) view.findViewById(R.id.listcontactlist);
        contactlist_pojo = new ArrayList<>();
        // Shows whatever the last sync stored before deciding whether a new sync is needed, so the
        // list appears even when no sync runs.
        getContactListFirstTime();
        // Queried only for its row count, one row per stored phone number, and closed below.
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // Resynchronize when the phone has more contacts than at the last sync
        int contact_new = Integer.parseInt(preferences.getString("phoneContactCount", "10000"));
        if (contact_new < phones.getCount()) {
            // The dialog must exist before the refresh, since the request callbacks dismiss pd1;
            // it is not cancelable, so it stays until one of them runs.
            showprogressdialog1();
            getContactListOnRefresh();
        }
        phones.close();
        // Every tap rebuilds the table from scratch and posts a new request, each with its own new
        // dialog.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showprogressdialog1();
                getContactListOnRefresh();

            }
        });
        // Position i indexes mAppList, which backs the adapter; the chosen contact's fields go
        // into shared preferences under fixed keys.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = preferences.edit();
                // "flag" is set to "set" here and by the chat button, but not by the call button.
                editor.putString("flag", "set");
                editor.putString("srno_receiver", mAppList.get(i).getSrno());
                editor.putString("receiver_name", mAppList.get(i).getName());
                editor.putString("receiver_img", mAppList.get(i).getImg_uri());
                editor.putString("receiver_mobileno", mAppList.get(i).getNumber());
                editor.putString("uniqueId", mAppList.get(i).getUniqueId());
                editor.putString("currentuserquickbloxid", mAppList.get(i).getQuickbloxid());
                // commit writes synchronously, so the values are stored before ChatActivity is
                // started.
                editor.commit();

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }


    /**
     * Only delegates to the superclass; nothing of the adapter is saved, and onCreateView reloads
     * the list from the table.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAdapter != null) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds mAppList from Contact_Detail in two passes over one cursor: status "1" rows with
     * all seven columns, then status "0" rows with the last two columns replaced by empty strings.
     * The passes fix the order whatever the SQL sort does, and rows with any other status are left
     * out.
     */
    public void getContactListFirstTime() {
        // Cleared first so repeated loads do not append duplicates.
        mAppList.clear();
        try {
            MySQLDatabase database = new MySQLDatabase(getActivity());
            cursor1 = database.getReadableDatabase().rawQuery("SELECT DISTINCT * FROM Contact_Detail order by status DESC", null);
            // An empty table creates no adapter, so the ListView keeps whatever adapter it had.
            if (cursor1.moveToFirst()) {
                // Registered contacts first, then the remaining phone contacts
                do {
                    // A null status makes equals throw; the catch below ends the load silently and
                    // no adapter is set.
                    if (cursor1.getString(3).equals("1")) {
                        mAppList.add(new ContactPojo(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2), cursor1.getString(3), cursor1.getString(4), cursor1.getString(5), cursor1.getString(6)));
                    }
                } while (cursor1.moveToNext());

                // Rewinds the same cursor for the second pass.
                if (cursor1.moveToFirst()) {
                    do {
                        if (cursor1.getString(3).equals("0")) {
                            mAppList.add(new ContactPojo(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2), cursor1.getString(3), cursor1.getString(4), "", ""));
                        }
                    } while (cursor1.moveToNext());
                }
                // A fresh adapter on each load, over the same mAppList object, replacing the
                // previous one on the ListView.
                mAdapter = new AppAdapter(mAppList, getActivity());
                mListView.setAdapter(mAdapter);
                Log.v("gggggg", "ggggg");
            }
            cursor1.close();
            database.close();
        } catch (Exception e) {

        }

    }

    /**
     * Left empty; the ListView gets an anonymous click listener in onCreateView instead of this
     * fragment.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shows a contact's picture in a title-less dialog, loaded by Picasso from imguri. The status
     * text is filled in but kept hidden, and tapping the image does nothing.
     */
    @SuppressLint("InflateParams")
    private void showFullImgDailog(String imguri, String Status) {

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.image_view_dailog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before content is set on the window, which is
        // why this precedes setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(li.inflate(R.layout.image_view_dailog, null));

        alertDialogBuilder.setView(promptsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The views are looked up in the Dialog, whose layout is a separate inflation from
        // promptsView.
        final ImageView imageview = (ImageView) dialog.findViewById(R.id.imgfull);
        final TextView tvstatus = (TextView) dialog.findViewById(R.id.tvstatus);
        tvstatus.setVisibility(View.GONE);
        tvstatus.setText("Status:-" + Status);

        // Picasso loads asynchronously, so the dialog can appear before the picture does.
        Picasso.with(getActivity()).load(imguri).into(imageview);
        dialog.show();
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    /**
     * Creates pd, the dialog getContactList dismisses when it ends; it must run first, or that
     * dismiss finds pd null.
     */
    private void showprogressdialog() {
        pd = new ProgressDialog(getActivity());
        pd.setTitle("  Please Wait.....");
        pd.setMessage("Loading data.....");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    /**
     * Full sync: empties Contact_Detail and refills it from the phone book with every row
     * unregistered. It saves the phone-book size and builds the key list in contact, then hands
     * off to sendContactListToPhp, which marks the rows the server knows. Needs preferences set
     * and pd1 shown.
     */
    public void getContactListOnRefresh() {
        SQLiteDatabase sqliteDatabase = new MySQLDatabase(getActivity()).getWritableDatabase();
        // Deleting first makes the table a copy of the current phone book, so removed phone
        // contacts disappear and nothing piles up across syncs.
        st = sqliteDatabase.compileStatement("delete from Contact_Detail");
        st.executeUpdateDelete();
        // Seven positional values in the table's column order; this one compiled statement is
        // rebound for each row.
        st = sqliteDatabase.compileStatement("insert into Contact_Detail values(?,?,?,?,?,?,?)");

        String phoneNumber1;
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        try {
            String name;
            String phoneNumber;
            // pqr holds only the last inserted number. Contacts arrive sorted by name, so one
            // person's repeated numbers are usually adjacent. After "9876543210", a following
            // "9876543210" or "876543210" is skipped because pqr contains it, while the same
            // number appearing later, after a different one, is inserted again.
            String pqr = "";

            phoneNumber1 = "65051560";
            contact = "0000000";
            SharedPreferences.Editor editor = preferences.edit();
            // The raw cursor count is stored, including rows skipped below for null, short or
            // repeated numbers, because onCreateView compares against the same raw count. It is
            // saved before the server replies, so a failed request still counts as synced.
            editor.putString("phoneContactCount", phones.getCount() + "").commit();
            while (phones.moveToNext()) {
                name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (phoneNumber == null) {
                    // A phone book row without a number has nothing to match or store.
                    continue;
                }
                if (phoneNumber.length() >= 9) {
                    // The last eight characters, once spaces are removed, act as the match key with
                    // the server. For example, "98765 43210" gives "76543210".
                    phoneNumber1 = phoneNumber.replace(" ", "");
                    phoneNumber1 = phoneNumber1.substring(Math.max(0, phoneNumber1.length() - 8));
                }

                // The length test counts spaces: "1234 5678" has nine characters and passes, and
                // is stored and keyed as "12345678".
                if (!pqr.contains(phoneNumber) && phoneNumber.length() >= 9) {

                    // Column 4 (status) is "0", and the other placeholders hold "0" until a server
                    // match overwrites srno, status and the last three columns.
                    st.bindString(1, "0");
                    // A row without a name shows its number instead.
                    st.bindString(2, name != null ? name : phoneNumber);
                    // Stored without spaces but at full length, so the server update's LIKE
                    // pattern of '%' plus eight characters can match it by suffix.
                    st.bindString(3, phoneNumber.replace(" ", ""));
                    st.bindString(4, "0");
                    st.bindString(5, "0");
                    st.bindString(6, "0");
                    st.bindString(7, "0");

                    // Builds a quoted, comma-separated list. With keys 76543210 and 12345678,
                    // contact becomes "0000000','76543210','12345678", and sendContactListToPhp
                    // wraps it as "('0000000','76543210','12345678')".
                    contact = contact + "','" + phoneNumber1.replace(" ", "");
                    pqr = phoneNumber;
                    st.executeInsert();
                }
            }
            // The database is closed before the request is posted; the response handler opens its
            // own connections.
            st.close();
            phones.close();
            sqliteDatabase.close();
            // Reached only if the loop finished; an exception skips the request, and with it the
            // callbacks that dismiss pd1.
            sendContactListToPhp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the key list as the "contact" form field. For each entry of the reply's "getcontact"
     * array, it marks the matching local rows as registered. Success and failure both dismiss pd1
     * and reload the list from the table.
     */
    private void sendContactListToPhp() {
        // Wraps the field in place. Without the reset at the start of each refresh, a second sync
        // would send the previous parentheses nested inside the new list.
        contact = "('" + contact + "')";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("contact", contact);
        client.post(WebServiceURI.urlGetStoredContact, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("getcontact");
                    // An empty reply changes no rows; the list is still reloaded below, showing
                    // every contact as unregistered.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(getActivity(), "no Result Found", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String contact_number = jsonArray.getJSONObject(i).getString("contact_number");
                            String img_uri = jsonArray.getJSONObject(i).getString("img_uri");
                            String srno = jsonArray.getJSONObject(i).getString("srno");
                            String uniqueId = jsonArray.getJSONObject(i).getString("uniqueid");
                            String QuickBloxId = jsonArray.getJSONObject(i).getString("quickbloxid");

                            SQLiteDatabase sqliteDatabase1 = new MySQLDatabase(getActivity()).getWritableDatabase();

                            // Each returned number sets status '1' and copies the reply's srno,
                            // img_uri and two id fields onto every row ending in its last eight
                            // characters.
                            st = sqliteDatabase1.compileStatement("update Contact_Detail set srno=?,status='1',img_uri =?,uniqueId=?,quickbloxid=? where number like ?");
                            st.bindString(1, srno);
                            st.bindString(2, img_uri);
                            st.bindString(3, uniqueId);
                            st.bindString(4, QuickBloxId);
                            // For a reply number "919876543210" the pattern is "%76543210", which
                            // matches a stored "9876543210" and "+919876543210" alike; all rows
                            // sharing those last eight characters are updated.
                            st.bindString(5, "%" + contact_number.substring(contact_number.length() - 8));
                            st.executeUpdateDelete();
                        }
                    }
                    st.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reload after the updates so the new statuses reorder the list, registered first.
                pd1.dismiss();
                getContactListFirstTime();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                pd1.dismiss();
                getContactListFirstTime();
                Log.v("SSSSSSSSSS", "SSSSSSSSSS");
            }

        });
    }

    /**
     * Deletes from Contact_Detail every row whose number ends with the last eight characters of
     * some phone-book number of nine or more characters. Unlike the refresh, spaces are kept here:
     * "98765 43210" gives the pattern "%65 43210".
     */
    private void deleteDuplicateEntry() {
        String name;
        String phoneNumber;
        String phoneNumber1;
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        try {
            SQLiteDatabase sqliteDatabase = new MySQLDatabase(getActivity()).getWritableDatabase();
            while (phones.moveToNext()) {
                name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // A null number throws here; the catch logs it and the remaining contacts are not
                // processed.
                if (phoneNumber.length() >= 9) {
                    phoneNumber1 = phoneNumber.substring(phoneNumber.length() - 8);
                    st = sqliteDatabase.compileStatement("delete from Contact_Detail where number like ?");
                    st.bindString(1, "%" + phoneNumber1);
                    st.executeUpdateDelete();
                }
            }
            st.close();
        } catch (Exception e) {

            Log.v("AA", "" + e + "");
        }

    }

    /**
     * pd1 is the sync dialog. The user cannot cancel it, so only sendContactListToPhp's callbacks
     * close it.
     */
    private void showprogressdialog1() {
        pd1 = new ProgressDialog(getActivity());
        pd1.setTitle("  Please Wait.....");
        pd1.setMessage("Synchronizing Your Phone Contacts. It May Take Sometime.");
        pd1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd1.setCancelable(false);
        pd1.show();
    }

    /**
     * Rebuild from the local NamoContact table instead of the server. It empties Contact_Detail
     * and inserts each phone contact: as registered with NamoContact's columns when its number
     * matches, otherwise unregistered. Uses the context field set in onCreateView, needs pd shown
     * first, and ends by dismissing pd and reloading the list.
     */
    public void getContactList() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SQLiteDatabase sqliteDatabase = new MySQLDatabase(context).getWritableDatabase();
        MySQLDatabase db23 = new MySQLDatabase(context);
        SQLiteDatabase db31 = db23.getReadableDatabase();
        st = sqliteDatabase.compileStatement("delete from Contact_Detail");
        st.executeUpdateDelete();
        st = sqliteDatabase.compileStatement("insert into Contact_Detail values(?,?,?,?,?,?,?)");
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        try {
            String name;
            String phoneNumber;
            String pqr = "";
            // Sorted by status descending, then only the first row is read by the single
            // moveToNext, so every phone contact is compared with that one row's number. An empty
            // NamoContact inserts nothing, leaving Contact_Detail empty after the delete above.
            cursor1 = new MySQLDatabase(getActivity()).getReadableDatabase().rawQuery("SELECT * FROM NamoContact order by status DESC", null);
            // Before the first row, so that the loop below reads every contact.
            phones.moveToPosition(-1);
            if (cursor1.moveToNext()) {
                String temp_contactno = cursor1.getString(3);
                while (phones.moveToNext()) {
                    name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Drops the first character: "+919876543210" becomes "919876543210" and
                    // "09876543210" becomes "9876543210". The match then asks whether the
                    // NamoContact number contains it. An empty or null number throws here.
                    String num = phoneNumber.substring(1);
                    // The pqr test skips a number contained in the last inserted one, as in the
                    // refresh.
                    if (temp_contactno.contains(num) && !pqr.contains(phoneNumber) && phoneNumber.length() >= 6) {

                        st.bindString(1, cursor1.getString(0));
                        st.bindString(2, name);
                        st.bindString(3, cursor1.getString(3));
                        // Matched rows take srno, the stored number and the last three columns
                        // from the NamoContact row, with status "1".
                        st.bindString(4, "1");
                        st.bindString(5, cursor1.getString(4));
                        st.bindString(6, cursor1.getString(5));
                        st.bindString(7, cursor1.getString(6));
                        pqr = phoneNumber;
                        st.executeInsert();
                    } else if (!pqr.contains(phoneNumber)) {

                        // Unmatched rows get fixed placeholder columns and status "0".
                        st.bindString(1, "0");
                        st.bindString(2, name);
                        st.bindString(3, phoneNumber);
                        st.bindString(4, "0");
                        st.bindString(5, "123");
                        st.bindString(6, "0");
                        st.bindString(7, "0");
                        pqr = phoneNumber;
                        st.executeInsert();
                    }
                }

            }

        } catch (Exception e) {
            // Any exception, such as bindString receiving a null name, ends the loop with the rows
            // inserted so far; the dialog is still dismissed and the list reloaded.
            e.printStackTrace();
        }
        pd.dismiss();
        getContactListFirstTime();
    }

    /**
     * Adapter over a list it does not copy; getCount and getItem read the current contents of the
     * list passed in, here mAppList.
     */
    public class AppAdapter extends BaseAdapter {
        List<ContactPojo> mList;
        Context context;

        public AppAdapter(List<ContactPojo> mList, Context context) {
            super();
            this.mList = mList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ContactPojo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; rows carry no stable id.
            return position;
        }

        /**
         * Reuses the recycled row's ViewHolder from its tag, fills in name and number, and
         * switches buttons by status. It rebinds every listener to the row's current item, because
         * a recycled view may have shown another contact.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.contact_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ContactPojo item = mList.get(position);
            holder.tvname.setText(item.getName());
            holder.tvnumber.setText(item.getNumber());
            final String receiver_img = item.getImg_uri().toString();
            String Status = item.getStatus();
            // Status "1" shows chat and hides invite while keeping its space; the call button is
            // hidden in both branches.
            if (Status.equals("1")) {
                holder.chat.setVisibility(View.VISIBLE);
                holder.invite.setVisibility(View.INVISIBLE);
                holder.call.setVisibility(View.GONE);
                // An address longer than ten characters is taken as a real picture; the refresh's
                // placeholder "0" has length 1 and falls back to the default image.
                if (receiver_img.length() > 10) {
                    Picasso.with(getActivity()).load(receiver_img).into(holder.ivpic);
                } else {
                    holder.ivpic.setImageResource(R.drawable.profileimg);
                }
            } else {
                holder.chat.setVisibility(View.INVISIBLE);
                holder.call.setVisibility(View.INVISIBLE);
                holder.invite.setVisibility(View.VISIBLE);
                String uripath = item.getImg_uri() + "";
                // Unregistered rows always show the default picture.
                holder.ivpic.setImageResource(R.drawable.profileimg);

            }
            // Opens the full-size view with the row's stored image address, for registered and
            // unregistered rows alike.
            holder.ivpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFullImgDailog(item.getImg_uri().toString(), item.getStatus().toString());
                }
            });
            holder.invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares a fixed invitation text through whatever app handles ACTION_SEND with
                    // text/plain.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Check Out MidaTec Best Video Calling And Chat App For Your Smartphone." +
                            "\nDownload it From https://play.google.com/store/apps/details?id=com.midatec.techbharat");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });
            // Starts saving the contact's picture in the background, named by the contact's
            // number. Without waiting for it, it writes the receiver details to shared preferences
            // and opens ChatActivity.
            holder.chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new AsyncDownloadImageToSDCard()
                                .execute(item.getImg_uri(), item.getNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String str = item.getSrno();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag", "set");
                    editor.putString("srno_receiver", str);
                    editor.putString("receiver_name", item.getName());
                    editor.putString("receiver_img", item.getImg_uri());
                    editor.putString("receiver_mobileno", item.getNumber());
                    editor.putString("uniqueId", item.getUniqueId());
                    editor.putString("currentuserquickbloxid", item.getQuickbloxid());
                    editor.commit();
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    startActivity(intent);
                }
            });
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the same receiver keys as the chat button, without "flag", then
                    // builds an OpponentsActivity with the adapter's context and calls
                    // startCall(true).
                    String str = item.getSrno();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("srno_receiver", str);
                    editor.putString("receiver_name", item.getName());
                    editor.putString("receiver_img", item.getImg_uri());
                    editor.putString("receiver_mobileno", item.getNumber());
                    editor.putString("uniqueId", item.getUniqueId());
                    editor.putString("currentuserquickbloxid", item.getQuickbloxid());
                    editor.commit();
                    new OpponentsActivity(context).startCall(true);
                }
            });
            notifyDataSetChanged();
            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {

            CircleImageView ivpic;
            TextView tvname;
            TextView tvnumber;
            Button invite;
            ImageView chat;
            ImageView call;


            public ViewHolder(View view) {
                ivpic = (CircleImageView) view.findViewById(R.id.ivpic);
                tvname = (TextView) view.findViewById(R.id.tvname);
                tvnumber = (TextView) view.findViewById(R.id.tvnumber);
                invite = (Button) view.findViewById(R.id.btninvite);
                chat = (ImageView) view.findViewById(R.id.btnchat);
                call = (ImageView) view.findViewById(R.id.btncall);
            }
        }

        /**
         * Takes the image URL as the first argument and the file name as the second. It writes
         * MIDATEC/Users/<name>.png on external storage, replacing any earlier file, and always
         * returns null.
         */
        class AsyncDownloadImageToSDCard extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... sUrl) {
                // From the chat button this is the stored number, so "9876543210" is saved as
                // Users/9876543210.png under the app's folder.
                String imageName = sUrl[1];
                try {
                    // new URL throws for an address without a protocol, such as the placeholder
                    // "0". That and any network error land in the outer catch, which discards them
                    // and leaves no file.
                    URL url = new URL(sUrl[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // Decodes the whole response body into memory before anything is written.
                    Bitmap mBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    // A stream that does not decode leaves no file.
                    if (mBitmap == null) {
                        return null;
                    }

                    File direct = new File(Environment.getExternalStorageDirectory()
                            + "/MIDATEC/Users");

                    // mkdirs also creates the parent folder when it is missing.
                    if (!direct.exists()) {
                        File wallpaperDirectory = new File(
                                Environment.getExternalStorageDirectory() + "/MIDATEC/Users/");
                        wallpaperDirectory.mkdirs();
                    }
                    String image = imageName + ".png";
                    File outputFile = new File(new File(
                            Environment.getExternalStorageDirectory() + "/MIDATEC/Users/"), image);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                        // PNG is lossless, so the quality value 100 has no effect.
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                }
                return null;
            }
        }
    }
}
