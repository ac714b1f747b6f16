/*
 * Lets the hosting screen react to taps on chat photos, with a map counterpart taking coordinates.
 */
package com.midatec.techbharat.activities;

import android.view.View;

public interface ClickListenerChatFirebase {
    void clickImageChat(View view, int position, String nameUser, String urlPhotoUser, String urlPhotoClick);

    void clickImageMapChat(View view, int position, String latitude, String longitude);
}
