/*
 * Shows a list of leaders kept in the local Leader_Detail table and lets the user follow or
 * unfollow each one. On first open, insertIntoSql empties the table, posts to the leader-list URL,
 * inserts each returned leader as unfollowed and then calls showInfo; on later opens showInfo
 * reads the table directly. A spinner switches between all leaders with the followed ones first
 * (showInfo) and only the followed ones (showFollow). An auto-complete box built from the same
 * names narrows the list to one name. AppAdapter draws rows from the shared mAppList and writes
 * each follow change straight back to the table.
 */
package com.midatec.techbharat.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.Classes.LeaderPojo;
import com.midatec.techbharat.R;
import com.midatec.techbharat.adapters.CustomSpinnerAdapter;
import com.midatec.techbharat.db.MySQLDatabase;
import com.midatec.techbharat.webhandler.WebServiceURI;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderListNewFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {
    ListView listView;

    MySQLDatabase db1;
    int i = 1;
    Cursor c;
    String contact_name, contact_number;
    AsyncHttpClient client = new AsyncHttpClient();
    ArrayList<String> contactlist = new ArrayList<String>();
    ProgressDialog pd, pd1;
    RequestParams params = new RequestParams();
    private ArrayAdapter<String> adapter1;
    AutoCompleteTextView tvsearch;
    private ArrayList<HashMap<String, String>> list, list1;
    Cursor cursor1;
    SQLiteStatement st;
    SQLiteDatabase sqlitedb1;
    String[] arraySpinner1;
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context ctx;
    View v,view;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_leader__list, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvsearch = (AutoCompleteTextView) v.findViewById(R.id.et1);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        // mListView, mAppList and leaderlist are used by showInfo, showFollow and onItemClick, so
        // they must exist before the spinner listener or the load below can call those methods.
        mListView = (ListView) v.findViewById(R.id.lvlist);
        contactlist_pojo = new ArrayList<>();
        mAppList = new ArrayList<>();
        // Starts empty; showInfo fills it before auto builds the search suggestions from it.
        leadernamearray = new String[]{};

        leaderlist = new ArrayList<>();
        final Spinner spinner = (Spinner) v.findViewById(R.id.spinner1);

        // The order of these two entries must match the position checks in the listener below: 0
        // shows every leader, 1 shows only followed ones.
        final List<String> list = new ArrayList<String>();
        list.add("Who To Follow");
        list.add("Following");
        // Same view id as spinner, so this listener is attached to the spinner whose adapter was
        // set just above.
        Spinner s = (Spinner) v.findViewById(R.id.spinner1);
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), list);
        spinner.setAdapter(adapter);

s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view1, int position, long id) {
        Log.v("kkkkkkk", position + "");
        if(position ==0){
            showInfo();
        }
        if(position ==1){
            showFollow();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
});

        // Load the leader list from the server only once; afterwards it comes from the local table
        if (!preferences.getString("leaderflag", "abcd").equals("true")) {
            // Runs for any stored value other than "true", including when the key was never
            // written; the download calls showInfo itself once the response is handled.
            insertIntoSql();
        } else {
            showInfo();
        }
        return v;

    }
    /**
     * Rebuilds mAppList with only the rows whose follow status is "1" and gives the list view a
     * new adapter. The adapter is replaced only when the table has at least one row, and any
     * exception is ignored.
     */
    private void showFollow() {
        mAppList.clear();
        try{
            MySQLDatabase database = new MySQLDatabase(getActivity());
            SQLiteDatabase db = database.getReadableDatabase();
            // Columns are read by position in the order the insert binds them: 0 id, 1 name, 2
            // image URL, 3 info, 4 follow status ("0" or "1").
            cursor1 = db.rawQuery("SELECT * FROM Leader_Detail", null);
            if (cursor1.moveToFirst()) {
                do {
                    // Calling equals on the literal means a null status is simply skipped instead
                    // of throwing.
                    if("1".equals(cursor1.getString(4))){
                        mAppList.add(new LeaderPojo(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2), cursor1.getString(3),cursor1.getString(4)));}

                } while (cursor1.moveToNext());

                mAdapter = new AppAdapter(mAppList, getActivity());
                mListView.setAdapter(mAdapter);


            }
            cursor1.close();
            database.close();
        }catch (Exception e){}
    }

    /**
     * Makes two passes over one cursor so followed leaders come first, each pass keeping table
     * order. For rows A("0"), B("1"), C("0") the list reads B, A, C. leaderlist gets the names in
     * that same order and becomes the search suggestions. A row whose status is neither "0" nor
     * "1" appears in neither pass.
     */
    private void showInfo() {
        mAppList.clear();
        leaderlist.clear();
        try {
            MySQLDatabase database = new MySQLDatabase(getActivity());
            SQLiteDatabase db = database.getReadableDatabase();
            cursor1 = db.rawQuery("SELECT * FROM Leader_Detail", null);
            if (cursor1.moveToFirst()) {
                // followed leaders first, then the rest
                do {
                    if("1".equals(cursor1.getString(4))){
                        leaderlist.add(cursor1.getString(1));
                        mAppList.add(new LeaderPojo(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2), cursor1.getString(3),cursor1.getString(4)));}

                } while (cursor1.moveToNext());

                // Rewinds the cursor for the second pass; the first moveToFirst already showed
                // that the table has rows.
                if (cursor1.moveToFirst()) {
                    do {
                        if("0".equals(cursor1.getString(4))){
                            leaderlist.add(cursor1.getString(1));
                            mAppList.add(new LeaderPojo(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2), cursor1.getString(3),cursor1.getString(4)));}

                    } while (cursor1.moveToNext());}

                // auto builds its ArrayAdapter from this array, so the array must be rebuilt
                // before auto is called.
                leadernamearray = new String[leaderlist.size()];
                leaderlist.toArray(leadernamearray);

                auto();
                mAdapter = new AppAdapter(mAppList, getActivity());
                mListView.setAdapter(mAdapter);


            }
            cursor1.close();
            database.close();
        }catch (Exception e){
            // A detached fragment has nothing to report to.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "could not show the leaders", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the search box suggestions from leadernamearray, showing them after a single typed
     * character because the threshold is 1. Both listeners are this fragment, so picking a
     * suggestion reaches onItemClick. Any exception here is ignored.
     */
    private void auto() {
        try{
      adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, leadernamearray);
         tvsearch.setThreshold(1);
        tvsearch.setAdapter(adapter1);
        tvsearch.setOnItemSelectedListener(this);
        tvsearch.setOnItemClickListener(this);}catch (Exception e){}
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Reads the chosen name back from the text box instead of using position, then loads every row
     * with exactly that name, so duplicate names all show. After that it rebuilds the suggestions
     * from the unchanged leaderlist, which keeps the search box working for the next pick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        Toast.makeText(getActivity(), "Position: " + position,Toast.LENGTH_LONG).show();
        String str = tvsearch.getText().toString();
        mAppList.clear();
        SQLiteDatabase sqlitedb1 = new MySQLDatabase(getActivity()).getReadableDatabase();
        // The name is bound to the ? placeholder, so quotes in a leader name do not break the
        // query.
        cursor1= sqlitedb1.rawQuery(
                "SELECT * FROM Leader_Detail where name=?", new String[]{str});
        if (cursor1.moveToFirst()) {

            do {
                mAppList.add(new LeaderPojo(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2),cursor1.getString(3), cursor1.getString(4)));
            } while (cursor1.moveToNext());
            mAdapter = new AppAdapter(mAppList, getActivity());
            mListView.setAdapter(mAdapter);


        }
        cursor1.close();
        sqlitedb1.close();

        leadernamearray = new String[leaderlist.size()];
        leaderlist.toArray(leadernamearray);
        auto();
        // Set again even when nothing matched, so the list view redraws from the cleared or
        // narrowed mAppList instead of keeping the old rows.
        mAdapter = new AppAdapter(mAppList, getActivity());
        mListView.setAdapter(mAdapter);
    }
    /**
     * Deletes every row, then posts without parameters to the leader-list URL and inserts one row
     * per entry of the response's "leaderlist" array. A reload therefore resets every follow
     * choice to "0". The insert statement st and the writable sqlitedb stay open until the
     * response handler closes them, on success or failure.
     */
    private void insertIntoSql() {
        SQLiteDatabase sqlitedb = new MySQLDatabase(getActivity()).getWritableDatabase();
        MySQLDatabase db = new MySQLDatabase(getActivity());
        SQLiteDatabase sqlitedb1 = db.getReadableDatabase();
        db.close();
        // The delete runs before the request is sent, so a failed request leaves the table empty
        // and the flag unset, and the next open tries again.
        st = sqlitedb.compileStatement("delete from Leader_Detail");
        st.executeUpdateDelete();
        st.close();
        // The five placeholders are the five columns that showInfo and showFollow later read by
        // position.
        st = sqlitedb.compileStatement("insert into Leader_Detail values(?,?,?,?,?)");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.post(WebServiceURI.urlGetLeaderList, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                {

                    JSONArray jsonArray = null;
                    try {
                        // A missing "leaderlist" key or field throws JSONException, which goes to
                        // the catch below.
                        jsonArray = response.getJSONArray("leaderlist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j1 = jsonArray.getJSONObject(i);
                            String id = j1.getString("Id");
                            String Leader_Name = j1.getString("Leader_Name");
                            String imgurl = j1.getString("img_uri");
                            String info = j1.getString("leaderinfo");
                            // Bind positions 1 to 4 decide which column each value lands in, and
                            // so which index the readers must use.
                            st.bindString(1, id);
                            st.bindString(2, Leader_Name);
                            st.bindString(3, imgurl);
                            st.bindString(4, info);
                            // Every downloaded leader starts as not followed.
                            st.bindString(5, "0");
                            st.executeInsert();
                        }
                        // Set only after every row is inserted. A JSONException partway shows the
                        // rows already in place, but the flag unset forces a clean reload next time.
                        editor.putString("leaderflag", "true").commit();
                        showInfo();



                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Shows whatever rows were inserted before the bad entry, or an empty list
                        // if none were.
                        showInfo();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "could not read the leaders", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Closed only after showInfo has run; showInfo opens its own helper, so it
                    // does not depend on this handle.
                    st.close();
                    sqlitedb.close();
                }

            } //on success

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // onSuccess never runs on failure, so the statement and database opened before the
                // request are closed here.
                st.close();
                sqlitedb.close();
                // The user may have left this screen before the answer came.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "could not connect", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private ListView mListView;
    List<LeaderPojo> contactlist_pojo;
    private List<LeaderPojo> mAppListDB;
    private List<LeaderPojo> mAppList;
    private AppAdapter mAdapter;
    String[] leadernamearray;
    List<String> leaderlist,list_id;


    /**
     * Draws rows from mList, which is the very List passed in and not a copy, so clearing or
     * refilling mAppList also changes what an existing adapter holds.
     */
    public class AppAdapter extends BaseAdapter {
        Context context;

        public AppAdapter(List<LeaderPojo> list, Context context) {
            mList = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public LeaderPojo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when none is offered for reuse; a reused row gets
            // its ViewHolder back from the tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.leader_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final LeaderPojo item = mList.get(position);
            // Picasso loads the image URL in the background and sets it on this row's image view.
            Picasso.with(getActivity()).load(item.getImg()).into(holder.ivleader);
            holder.leadername.setText(item.getName());
            // A status of "0" shows Follow; any other value shows Unfollow.
            if (item.getStatus1().equals("0")) {
                holder.btnfollow.setText("Follow");
            } else {
                holder.btnfollow.setText("Unfollow");
            }
           final ViewHolder holder1 = holder;

            // Each bind replaces the listener, so a reused row's button acts on the item now shown
            // in it.
            holder.btnfollow.setOnClickListener(new View.OnClickListener() {
                SQLiteStatement st;

                @Override
                public void onClick(View v) {
                    // Flips the status in three places: the button label, the in-memory item and
                    // the table row matched by id. Because the table is updated, a later showInfo
                    // or showFollow sees the change. For example, clicking a followed leader ("1")
                    // stores "0" and the button reads Follow.
                    if (item.getStatus1().equals("1")) {
                        holder1.btnfollow.setText("Follow");
                        item.setStatus1("0");
                        SQLiteDatabase sqlitedb = new MySQLDatabase(getActivity()).getWritableDatabase();
                        String str = item.getId();
                        st = sqlitedb.compileStatement("update Leader_Detail set followstatus='0' where id=?");
                        st.bindString(1, String.valueOf(str));
                        st.executeUpdateDelete();
                        st.close();
                        sqlitedb.close();
                    } else {
                        holder1.btnfollow.setText("Unfollow");
                        item.setStatus1("1");
                        SQLiteDatabase sqlitedb = new MySQLDatabase(getActivity()).getWritableDatabase();
                        String str = item.getId();
                        st = sqlitedb.compileStatement("update Leader_Detail set followstatus='1' where id=?");
                        st.bindString(1, String.valueOf(str));
                        st.executeUpdateDelete();
                        st.close();
                        sqlitedb.close();
                    }
                    // Redraws the rows; their order only changes when showInfo runs again and
                    // sorts followed leaders first.
                    notifyDataSetChanged();

                }
            });

            holder.leadername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the name opens that leader's info text in a dialog.
                    showDialog(item.getInfo().toString());
                }
            });



            return convertView;
        }

        List<LeaderPojo> mList;

        class ViewHolder {

            TextView leadername;
            ImageView ivleader;
            Button btnfollow;

            public ViewHolder(View view) {
                ivleader = (ImageView) view.findViewById(R.id.ivld1);
                btnfollow = (Button) view.findViewById(R.id.btnfollow);
                leadername = (TextView) view.findViewById(R.id.btntext);
            }
        }
    }
    /**
     * Shows the info text in a plain Dialog without a title. requestFeature must run before
     * setContentView, because Android rejects window features once content has been added.
     */
    private void showDialog(String info) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.leader_info, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final Dialog dialog = new android.app.Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(li.inflate(R.layout.leader_info, null));
        alertDialogBuilder.setView(promptsView);
        // Looked up in the view that setContentView gave the dialog, so the text lands in the
        // dialog that is shown.
        final TextView tvstatus = (TextView) dialog.findViewById(R.id.tvinfo);
        tvstatus.setText(info);
        dialog.show();
    }
}
