/*
 * Loads contacts from the local Contact_Detail table, keeps those whose fourth column is "1", and
 * shows them as a checkable list. Each checkbox change adds or removes that contact in three
 * parallel selection lists held by the activity. The floating button accepts 1 to 200 picks,
 * writes the joined selections plus the creator's own name and srno into default shared
 * preferences, and then starts CreateGroupNameActivity. The Status helper is told "Online" on
 * create and start, and the value of createImgName on pause.
 */
package com.midatec.techbharat.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.Classes.ContactPojo;
import com.midatec.techbharat.Classes.Status;
import com.midatec.techbharat.R;
import com.midatec.techbharat.db.MySQLDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MultiSeelectContactActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private List<ContactPojo> mAppList;
    private List<ContactPojo> mAppListDB;
    private AppAdapter mAppAdapter;
    private ListView mListView;
    SQLiteDatabase sqlitedb1;
    ArrayList<String> contactlist = new ArrayList<String>();
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = new RequestParams();
    SharedPreferences.Editor editor;
    MySQLDatabase db1;
    SQLiteStatement st;
    Cursor c;
    FloatingActionButton floating;
    ProgressDialog pd;
    View view;
    Context ctx;
    Status status;
    List<ContactPojo> contactlist_pojo;
    int i = 0;
    Cursor cursor1;
    String contact_number, contact_name;
    /**
     * Parallel selection lists: grpusername holds "name," entries, grpusersrno holds "-srno-"
     * entries, and names repeats the "name," entries for the member string and the count.
     */
    List<String> grpusername;
    List<String> grpusersrno;

    List<String> names;
    SharedPreferences preferences;

    @Override
    protected void onStart() {
        // status is built in onCreate, which runs before onStart, so it is set here; this restores
        // "Online" after onPause replaced it.
        status.callNotification("Online", getApplicationContext());
        super.onStart();
    }

    @Override
    protected void onPause() {
        // While the screen is not in front, the status sent is whatever createImgName returns
        // instead of "Online".
        status.callNotification(status.createImgName(), getApplicationContext());
        super.onPause();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_seelect_contact);
        status = new Status();
        status.callNotification("Online", getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        grpusername = new ArrayList<String>();
        grpusersrno = new ArrayList<String>();
        names = new ArrayList<>();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());

        mAppList = new ArrayList<ContactPojo>();
        mListView = (ListView) findViewById(R.id.listcontactlist);
        contactlist_pojo = new ArrayList<ContactPojo>();
       floating= (FloatingActionButton) findViewById(R.id.floating);

        showprogressdialog();
        // Column indexes 0 to 4 are copied straight into ContactPojo, so the table's column order
        // must match the constructor; the last two fields are left empty.
        SQLiteDatabase sqliteDatabase1 = new MySQLDatabase(getApplication()).getReadableDatabase();
        mAppList.clear();
        cursor1 = sqliteDatabase1.rawQuery("SELECT DISTINCT * FROM Contact_Detail order by status DESC", null);
        pd.dismiss();
        if (cursor1.moveToFirst()) {
            do {

                // only contacts whose status column is "1" can be selected
                if (cursor1.getString(3).equals("1")) {
                    mAppList.add(new ContactPojo(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2), cursor1.getString(3), cursor1.getString(4),"",""));
                }
            }
            while (cursor1.moveToNext());

            // The adapter is attached only when the query returned at least one row; with an empty
            // table the list gets no adapter and shows nothing.
            mAppAdapter = new AppAdapter(mAppList, getApplication());
            mListView.setAdapter(mAppAdapter);

        }
        // Rows are already copied into mAppList, so the cursor and database can be closed and the
        // adapter reads only the list.
        cursor1.close();
        sqliteDatabase1.close();

       floating.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // Example: 0 picks or 201 picks show a toast and stop; 1 to 200 go on. The creator
               // is appended later, so up to 201 names can be stored.
               if(grpusername.size()==0)
               {
                   Toast.makeText(getApplication(), "Please Select At List One Paticipation", Toast.LENGTH_SHORT).show();

               }
               else if(grpusername.size()>200)
               {
                   Toast.makeText(getApplication(), "Limit Of Group member exceed to 200", Toast.LENGTH_SHORT).show();

               }
               else {
                   SharedPreferences.Editor editor = preferences.edit();
                   String created_by_srno = preferences.getString("srno_sender", "");
                   String created_by = preferences.getString("user_name", "");

                   StringBuilder sb = new StringBuilder();
                   for (String ss : grpusername) {
                       sb.append(ss);
                   }

                   // Example: picks "A," and "B," with creator "C" give "A,B,-C-".
                   editor.putString("grpusername", sb.toString() + "-" + created_by + "-");
                   StringBuilder sb1 = new StringBuilder();
                   for (String ss : grpusersrno) {
                       sb1.append(ss);
                   }

                   // Example: srnos "-1-" and "-2-" with creator srno "9" give "-1--2--9-".
                   editor.putString("grpusersrno", sb1.toString() + "-" + created_by_srno + "-");
                   StringBuilder sb2 = new StringBuilder();
                   for (String ss : names) {
                       sb2.append(ss);
                   }
                   // Unlike the two keys above, member and grpsize leave the creator out; picks
                   // "A," and "B," give "A,B," and "2".
                   editor.putString("member", sb2.toString());
                   int size=names.size();
                   editor.putString("grpsize",size+"");
                   // commit writes synchronously, so the values are saved before the next activity
                   // is started.
                   editor.commit();

                   startActivity(new Intent(MultiSeelectContactActivity.this, CreateGroupNameActivity.class));
               }
           }
       });

    }


    /**
     * Uses the list it is given without copying it, and the item id is just the position.
     */
    class AppAdapter extends BaseAdapter {

        List<ContactPojo> mList;

         Context context;

        public AppAdapter(List<ContactPojo> mList,  Context context) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                // A row view is inflated only when no recycled one is passed in; its ViewHolder is
                // stored in the tag so the lookups run once per row view.
                convertView = View.inflate(MultiSeelectContactActivity.this.getApplication(), R.layout.multi_select_contact, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ContactPojo item = mList.get(position);

            holder.tvname.setText(item.getName());
            // Rows are recycled, so the box shows whether this contact is picked (with no listener,
            // so the previous contact's stays as it is) and a new listener is set on every bind.
            // This ties the checkbox to the contact now shown at this position.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The lookup string must be built exactly as at the add below, "-" + srno + "-", or
            // picked rows would show unchecked after scrolling.
            holder.checkBox.setChecked(grpusersrno.contains("-"+item.getSrno()+"-"));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // All three lists change together, so they stay the same length. List.remove
                    // drops only the first equal entry, which is enough because equal entries are
                    // equal strings.
                    if (isChecked == true) {
                        grpusername.add(item.getName() + ",");
                        grpusersrno.add("-"+item.getSrno()+"-");
                        names.add(item.getName() + ",");

                    } else {
                        grpusername.remove(item.getName() + ",");
                        grpusersrno.remove("-"+item.getSrno()+"-");
                        names.remove(item.getName() + ",");

                    }
                    // Shows the current selected names after each change, e.g. "[A,, B,]".
                    Toast.makeText(getApplication(), grpusername.toString(), Toast.LENGTH_SHORT).show();

                }
            });


            return convertView;

        }

        /**
         * Holds the three child views of one row, found once when the row is inflated.
         */
        class ViewHolder {
            CircleImageView ivpic;
            TextView tvname;
            CheckBox checkBox;

            public ViewHolder(View view) {
                ivpic=(CircleImageView)view.findViewById(R.id.ivpic);
                tvname=(TextView)view.findViewById(R.id.tvname);
                checkBox=(CheckBox)view.findViewById(R.id.checkboxcontact);

            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void showprogressdialog() {

        // A new dialog is built on each call and kept in pd; onCreate dismisses it right after the
        // contact query.
        pd = new ProgressDialog(this);
        pd.setTitle("  Please Wait.....");
        pd.setMessage("Loading data.....");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();

    }
}
