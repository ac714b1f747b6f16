package com.midatec.techbharat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.midatec.techbharat.R;

/**
 * The menu behind the main screen's menu button: Chats, Leaders, Friends Near Me and Edit Profile.
 * The last three open ContentLeaderActivity with arg "1", "2" and "3".
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.tvchats).setOnClickListener(this);
        findViewById(R.id.tvleaders).setOnClickListener(this);
        findViewById(R.id.tvfriends).setOnClickListener(this);
        findViewById(R.id.tveditprofile).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvleaders:
                openContent("1");
                break;
            case R.id.tvfriends:
                openContent("2");
                break;
            case R.id.tveditprofile:
                openContent("3");
                break;
            default:
                startActivity(new Intent(this, Chatting_Activity.class));
                finish();
        }
    }

    private void openContent(String arg) {
        Intent intent = new Intent(this, ContentLeaderActivity.class);
        intent.putExtra("arg", arg);
        startActivity(intent);
        finish();
    }

    /**
     * Back returns to the main screen, which closed itself when it opened this menu.
     */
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
