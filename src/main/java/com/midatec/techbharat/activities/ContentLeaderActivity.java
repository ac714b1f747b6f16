/*
 * Shows one of three fragments in content_view, picked by the "arg" string extra of the starting
 * intent. On create and start it passes "Online" to Status.callNotification, and on pause it
 * passes the value of status.createImgName(). The back key and the menu items open the home or
 * settings screen and close this one.
 */
package com.midatec.techbharat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.midatec.techbharat.Classes.Status;
import com.midatec.techbharat.R;
import com.midatec.techbharat.fragments.FriendsNearMeFragment;
import com.midatec.techbharat.fragments.LeaderListNewFragment;

public class ContentLeaderActivity extends AppCompatActivity {
    /**
     * Replaced by a new Status in each lifecycle callback that uses it, so no state is kept
     * between calls.
     */
    Status status;

    @Override
    protected void onPause() {
        status = new Status();
        status.callNotification(status.createImgName(),getApplicationContext());
        super.onPause();
    }
    @Override
    protected void onStart() {
        status= new Status();
        status.callNotification("Online",getApplicationContext());
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_leader);
        status = new Status();
        status.callNotification("Online",getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with an "arg" string, because both getExtras() and the
        // equals check below are used without a null check.
        String arg = bundle .getString("arg");

        // Only one of these checks can match. "1" shows the leader list, "2" shows friends near me
        // and "3" shows the username and status editor. Any other value adds no fragment.
        if(arg.equals("1")){
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view,  new LeaderListNewFragment()).commit();
        }
        if(arg.equals("2")){
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view,  new FriendsNearMeFragment()).commit();
        }
        if(arg.equals("3")){
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view,  new EditUsernameStatusFragment()).commit();

        }


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back always opens HomeActivity and closes this screen, instead of returning to
            // whatever started it.
            startActivity(new Intent(ContentLeaderActivity.this,HomeActivity.class));
            finish();
            return false;

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chatting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valid = true;
        int id = item.getItemId();

        if(id == R.id.settings)

        {
            startActivity(new Intent(ContentLeaderActivity.this,SettingActivity.class));
            finish();
        }

        else if(id == R.id.home){
            startActivity(new Intent(ContentLeaderActivity.this,HomeActivity.class));
            finish();
        }
        else {
            switch (item.getItemId()) {
                // android.R.id.home is the action-bar up arrow, which is a different id from the
                // app's own R.id.home. Both open HomeActivity here.
                case android.R.id.home:

                    startActivity(new Intent(ContentLeaderActivity.this,HomeActivity.class));
                    finish();
                    break;
                default:
                    valid = super.onOptionsItemSelected(item);
            }

        }
        return valid;
    }


}
