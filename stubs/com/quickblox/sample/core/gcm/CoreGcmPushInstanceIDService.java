// Stand-in for the QuickBlox samples' push-token service base class (no push service here).
package com.quickblox.sample.core.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class CoreGcmPushInstanceIDService extends Service {
    protected abstract String getSenderId();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
