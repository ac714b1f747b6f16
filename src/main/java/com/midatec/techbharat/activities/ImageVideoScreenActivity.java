/*
 * Full-screen viewer opened by clickImageChat. It reads three extras, shows the sender's name,
 * loads the sender's photo through CircleTransform as a round avatar, and loads the clicked
 * picture in its own shape.
 */
package com.midatec.techbharat.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.midatec.techbharat.R;

/**
 * Shows a chat picture full size with its sender (extras nameUser, urlPhotoUser, urlPhotoClick).
 */
public class ImageVideoScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_video_screen);
        // getExtras is null when the activity is started without extras, so it has to be opened
        // with all three set.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tvsender)).setText(extras.getString("nameUser"));
        Glide.with(this).load(extras.getString("urlPhotoUser")).transform(new CircleTransform(this)).into((ImageView) findViewById(R.id.ivsender));
        Glide.with(this).load(extras.getString("urlPhotoClick")).into((ImageView) findViewById(R.id.ivphoto));
    }
}
