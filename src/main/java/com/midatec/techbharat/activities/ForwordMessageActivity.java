/*
 * Lists the registered contacts from the local Contact_Detail table, sorted by name. A tap hands
 * that contact's row to SearchContactActivity.openChat, and the picker then closes itself so Back
 * does not return to it.
 */
package com.midatec.techbharat.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.midatec.techbharat.R;
import com.midatec.techbharat.db.MySQLDatabase;

/**
 * Picks the registered contact to forward the selected messages to. The text waits under
 * "forword_message"; the chat that opens sends it once.
 */
public class ForwordMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forword_message);
        ListView listView = (ListView) findViewById(R.id.listcontactlist);
        // The "rowid AS _id" alias is there because SimpleCursorAdapter needs an _id column. The
        // condition status '1' keeps only registered contacts.
        final SimpleCursorAdapter adapter = SearchContactActivity.contactAdapter(this, new MySQLDatabase(this).getReadableDatabase()
                .rawQuery("SELECT rowid AS _id, * FROM Contact_Detail where status='1' order by name", null));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem moves the adapter's shared cursor to the tapped row and returns it, so
                // openChat reads that row's columns.
                SearchContactActivity.openChat(ForwordMessageActivity.this, (Cursor) adapter.getItem(position));
                finish();
            }
        });
    }
}
