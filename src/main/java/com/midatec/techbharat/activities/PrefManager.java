/*
 * Keeps a single first-launch flag in a private preferences file. isFirstTimeLaunch reads it, and
 * setFirstTimeLaunch writes and commits it through one editor made in the constructor.
 */
package com.midatec.techbharat.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * check for first time launching the app
 */
public class PrefManager
{
    SharedPreferences pref;
    android.content.SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "androidhive-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void setFirstTimeLaunch(boolean isFirstTime)
    {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
    public boolean isFirstTimeLaunch()
    {
        // The default of true makes a fresh install, or cleared app data, count as a first launch.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
