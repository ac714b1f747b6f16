/*
 * Runs as an unbound started service that watches the database node named by the stored unique id.
 * onStartCommand reads that id, adds a value listener on FIREBASE_APP plus the id, and returns
 * START_STICKY. Each data change reads the time child and acts only when it is present and not
 * "none". showNotification builds a notification that opens Chatting_Activity when tapped.
 */
package com.midatec.techbharat.Classes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.midatec.techbharat.R;
import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.Chatting_Activity;

public class StatusListener extends Service
{

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients can only start the service.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Same store as Constants.SHARED_PREF. A missing id is joined to the URL as the text null.
        SharedPreferences preferences = getSharedPreferences("notificationapp", MODE_PRIVATE);
        String id = preferences.getString(Constants.UNIQUE_ID, null);


        final Firebase myfirebase = new Firebase(Constants.FIREBASE_APP + id);
        // Every start command adds one more listener and none is ever removed, so repeated starts
        // deliver each change to several listeners.
        myfirebase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // A node without a "time" child has no status to show.
                if (!dataSnapshot.child("time").exists()) return;
                String status = dataSnapshot.child("time").getValue().toString();
                if(!status.equals("none"))
                {
                    Log.w("STATUS",status);
                    ChatActivity ca = new ChatActivity();
                    TextView view = (TextView)ca.findViewById(R.id.tvstatus);
                    view.setText(status);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError)
            {

            }
        });

        // If the system kills the service, it recreates it and calls onStartCommand again, which
        // registers the listener anew.
        return START_STICKY;
    }

    private void showNotification(String msg)
    {
        Uri defaultsound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notification);
        builder.setSound(defaultsound);
        builder.setAutoCancel(true);
        builder.setVibrate(new long[10000]);
        Intent intent = new Intent(this, Chatting_Activity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification));

        builder.setContentTitle("Namo App Notification");
        builder.setContentText(msg);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one, and auto-cancel
        // removes it once tapped.
        manager.notify(1, builder.build());
    }
}
