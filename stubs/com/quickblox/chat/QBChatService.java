// Stand-in for the QuickBlox SDK's chat service: login succeeds for users that signed up.
package com.quickblox.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();
    private volatile QBUser user;

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    /** Answers on the main thread. */
    public void login(final QBUser user, final QBEntityCallback<Void> callback) {
        // Only the id is checked, against signUp's ids. Unlike a real chat login, the password is
        // ignored.
        final boolean ok = user != null && QBUsers.isSignedUp(user.getId());
        if (ok) this.user = user;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.onSuccess(null, new Bundle());
            else callback.onError(new QBResponseException("unknown user"));
        });
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public QBUser getUser() {
        return user;
    }
}
