/*
 * Logs a QuickBlox user in to the process-wide QBChatService so that calls can reach the device.
 * Callers pass the user through start(), which stores it in the intent. onStartCommand reads it
 * back and logs in only when nobody is logged in yet; a failed login stops the service.
 */
package com.midatec.techbharat.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

/**
 * Keeps the QuickBlox user logged in to the chat service so that calls can come in.
 */
public class CallService extends Service {

    private static final String EXTRA_QB_USER = "qbUser";

    public static void start(Context context, QBUser qbUser) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_QB_USER, qbUser);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra skips the login, and the service stays started.
        QBUser user = intent == null ? null : (QBUser) intent.getSerializableExtra(EXTRA_QB_USER);
        // The login check makes a repeated start() harmless while a session exists.
        if (user != null && !QBChatService.getInstance().isLoggedIn()) {
            QBChatService.getInstance().login(user, new QBEntityCallback<Void>() {
                @Override
                public void onSuccess(Void result, Bundle params) {
                    Log.v("CallService", "logged in for calls");
                }

                @Override
                public void onError(QBResponseException e) {
                    Log.e("CallService", "login for calls failed: " + e.getMessage());
                    stopSelf();
                }
            });
        }
        // If the process is killed, the system restarts the service with this same intent, so the
        // login is tried again with the same user.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }
}
