// Stand-in for the QuickBlox SDK's user service: an in-process registry; answers on the main thread.
package com.quickblox.users;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import java.util.HashMap;
import java.util.Map;

public class QBUsers {
    private static final Map<String, Integer> idsByLogin = new HashMap<>();
    private static int nextId = 1000;

    public static void signUp(final QBUser user, final QBEntityCallback<QBUser> callback) {
        final boolean taken;
        synchronized (idsByLogin) {
            taken = user.getLogin() == null || idsByLogin.containsKey(user.getLogin());
            if (!taken) {
                user.setId(++nextId);
                idsByLogin.put(user.getLogin(), user.getId());
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (taken) callback.onError(new QBResponseException("login has already been taken: " + user.getLogin()));
            else callback.onSuccess(user, new Bundle());
        });
    }

    /** Whether signUp gave out this id (used by the chat service's login). */
    public static boolean isSignedUp(Integer id) {
        synchronized (idsByLogin) {
            return id != null && idsByLogin.containsValue(id);
        }
    }
}
