package com.midatec.techbharat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.midatec.techbharat.R;

/**
 * Settings: the user's name and status (EditUsernameStatusFragment). Back returns to the main
 * screen, which closed itself when it opened this one.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.setting_container, new EditUsernameStatusFragment()).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Chatting_Activity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
