/*
 * Shows the Contact_Detail rows whose name contains the typed text, higher status first, and opens
 * a chat with the tapped row. onCreate first fills the list with every row that has a name,
 * because the empty text gives the pattern "%%". A text watcher then swaps in a fresh cursor on
 * each edit. A tap hands the row under the adapter's cursor to openChat, which writes the
 * receiver's fields to the default shared preferences before it starts ChatActivity.
 */
package com.midatec.techbharat.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.midatec.techbharat.R;
import com.midatec.techbharat.db.MySQLDatabase;

/**
 * Narrows Contact_Detail by the typed name, registered contacts first; a tap opens that chat.
 */
public class SearchContactActivity extends AppCompatActivity {

    /**
     * Shared by the text watcher and the item click listener, so both always work on the cursor
     * currently shown.
     */
    SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        EditText etsearch = (EditText) findViewById(R.id.etsearch);
        ListView listView = (ListView) findViewById(R.id.listcontactlist);
        adapter = contactAdapter(this, search(""));
        listView.setAdapter(adapter);

        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means " ash " searches as "%ash%". changeCursor also closes the cursor
                // it replaces, so repeated typing does not leave old queries open.
                adapter.changeCursor(search(s.toString().trim()));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the adapter's cursor moved to this position, so openChat reads
                // the tapped row's columns.
                openChat(SearchContactActivity.this, (Cursor) adapter.getItem(position));
            }
        });
    }

    /**
     * The caller owns the returned cursor; the adapter closes it when a later search replaces it.
     */
    private Cursor search(String name) {
        // CursorAdapter needs an _id column, hence rowid AS _id. The name is bound as a parameter
        // inside %…%, and SQLite LIKE ignores case for ASCII, so "ash" matches both "Asha Patil"
        // and "Ashok".
        return new MySQLDatabase(this).getReadableDatabase().rawQuery(
                "SELECT rowid AS _id, * FROM Contact_Detail where name like ? order by status DESC, name", new String[]{"%" + name + "%"});
    }

    /**
     * A list of contact rows (name over number) from a Contact_Detail cursor that has an _id.
     */
    static SimpleCursorAdapter contactAdapter(Activity activity, Cursor cursor) {
        // With flag 0 the adapter registers no content observer, so the list changes only when
        // changeCursor is called.
        return new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_2, cursor,
                new String[]{"name", "number"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
    }

    /**
     * Stores the contact of the cursor's row as the receiver, the way the contact list does, and
     * opens ChatActivity.
     */
    static void openChat(Activity activity, Cursor contact) {
        // The cursor must carry srno, name, img_uri, number, uniqueId and quickbloxid columns.
        // commit() writes synchronously, so ChatActivity finds these values as soon as it starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("flag", "set")
                .putString("srno_receiver", contact.getString(contact.getColumnIndex("srno")))
                .putString("receiver_name", contact.getString(contact.getColumnIndex("name")))
                .putString("receiver_img", contact.getString(contact.getColumnIndex("img_uri")))
                .putString("receiver_mobileno", contact.getString(contact.getColumnIndex("number")))
                .putString("uniqueId", contact.getString(contact.getColumnIndex("uniqueId")))
                .putString("currentuserquickbloxid", contact.getString(contact.getColumnIndex("quickbloxid")))
                .commit();
        activity.startActivity(new Intent(activity, ChatActivity.class));
    }
}
