/*
 * Logs a rising counter from a background thread for as long as the service lives. onCreate sets
 * isRunning, onStartCommand starts the single loop thread that checks it, and onDestroy clears it
 * so the loop ends. Binding only starts CallService with the stored QuickBlox user, because onBind
 * hands back no binder.
 */
package com.midatec.techbharat.services;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.activities.Util1;
import com.quickblox.sample.core.utils.SharedPrefsHelper;

public class DemoService extends Service {

    /**
     * Written on the main thread and read by the loop thread; volatile makes the false set in
     * onDestroy visible to the loop.
     */
    private volatile boolean isRunning  = false;
    // The one logging thread of this service; it ends when the service is destroyed.
    private Thread loop;
    SQLiteStatement sqlStatement;
    private SharedPrefsHelper sharedPrefsHelper;
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = new RequestParams();

    @Override
    public void onCreate() {
        super.onCreate();

        // Needed before onBind, which reads the stored user from this helper.
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        this.isRunning = true;
    }
    @Nullable
    @Override
    public IBinder onBind(Intent arg0){

            // onBind runs on each first bind, so CallService is started from there; returning null
            // means binding clients get no interface.
            CallService.start(this, sharedPrefsHelper.getQbUser());

            return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on its own thread so onStartCommand returns at once. A later start adds no second
        // thread, and the loop ends once onDestroy clears isRunning.
        if (loop != null) return super.onStartCommand(intent, flags, startId);
        loop = new Thread(new Runnable() {
            @Override
            public void run() {
                int counter = 0;
                while(isRunning) {
                    try {
                        if(isRunning == true) {
                            Log.v("aaaaaaaaaaaa", "Service running: " + counter);
                        }

                    }
                    catch(Exception e) {

                    }
                    // An int, so after Integer.MAX_VALUE passes it wraps to a negative value.
                    counter++;
                }
            }
        });
        loop.start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }


    private void getContactBackground() {
        // Only shows a toast when Util1.verificaConexao returns false and otherwise does nothing.
        if (!Util1.verificaConexao(this)) {
            Util1.initToast(this, "Please Check Internet Connection");
        }
    }
}
