// Stand-in for the QuickBlox samples' SharedPrefsHelper: keeps the QB user in the
// application's SharedPreferences file "qb_prefs".
package com.quickblox.sample.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import com.quickblox.users.model.QBUser;

public class SharedPrefsHelper {
    private static final SharedPrefsHelper INSTANCE = new SharedPrefsHelper();

    public static SharedPrefsHelper getInstance() {
        return INSTANCE;
    }

    public void saveQbUser(QBUser user) {
        SharedPreferences.Editor e = prefs().edit()
                .putString("qb_user_login", user.getLogin())
                .putString("qb_user_password", user.getPassword())
                .putString("qb_user_full_name", user.getFullName());
        if (user.getId() != null) e.putInt("qb_user_id", user.getId());
        else e.remove("qb_user_id");
        e.apply();
    }

    public QBUser getQbUser() {
        SharedPreferences p = prefs();
        if (!hasQbUser()) return null;
        QBUser user = new QBUser(p.getString("qb_user_login", null), p.getString("qb_user_password", null));
        user.setFullName(p.getString("qb_user_full_name", null));
        if (p.contains("qb_user_id")) user.setId(p.getInt("qb_user_id", 0));
        return user;
    }

    public boolean hasQbUser() {
        return prefs().contains("qb_user_login");
    }

    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("qb_prefs", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
