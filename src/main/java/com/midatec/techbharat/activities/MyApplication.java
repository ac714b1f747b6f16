/*
 * Hands the Firebase client the application context once at process start, before any activity
 * runs.
 */
package com.midatec.techbharat.activities;

import android.app.Application;

import com.firebase.client.Firebase;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Firebase.setAndroidContext(getApplicationContext());
    }
}
