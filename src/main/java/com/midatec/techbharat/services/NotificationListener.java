/*
 * Turns changes on a Firebase node into chat notifications. onStartCommand attaches one listener
 * to the node named by the "uniqueid" preference. Each change reads msg, asrno and chatref and
 * skips text equal to the last shown message, which the show methods store as "msg" in the default
 * preferences. "Notification" starts a contact sync. Other messages are checked against
 * mute_user_table and resolved to a sender from Contact_Detail, or from the server through
 * getUserInfo, which caches the row. The receiver fields carry the sender into
 * showNotificationAndGo. synchContact1 rebuilds Contact_Detail from the phone book, and onDestroy
 * detaches the listener and starts the service again.
 */
package com.midatec.techbharat.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.Classes.Constants;
import com.midatec.techbharat.R;
import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.GroupChatActivity;
import com.midatec.techbharat.db.MySQLDatabase;
import com.midatec.techbharat.webhandler.WebServiceURI;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListener extends Service {
    /**
     * Fields rather than locals, so each query in onDataChange or synchContact reassigns the same
     * cursor references.
     */
    Cursor cursor1, cursorGetInfo;
    SQLiteStatement sqlStatement;
    /**
     * Filled either from a Contact_Detail row or from a server reply, and read by
     * showNotificationAndGo.
     */
    String receiverSrno, receiverName, receiverImg,receiverMobileNo,receiverUniqueId,receiverQuickbloxId;
    int i=0;
    public NotificationListener() {
    }
    /**
     * Reset for each message, so a muted state never carries over to another chat.
     */
    String mute_status="unmute";
    // The node the listener below is on; a start command for the same node adds no second one.
    String listenedId;
    // The node and its listener, removed when the service is destroyed.
    Firebase ref1;
    ValueEventListener listener;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SharedPreferences sharedPreferences = getSharedPreferences("notificationapp", Context.MODE_PRIVATE);
        // May be null when the preference was never written.
        String id = sharedPreferences.getString("uniqueid", null);
        // String.valueOf turns null into "null", so a missing id is compared as that text too; an
        // equal value means this node already has a listener. START_STICKY asks the system to
        // recreate the service after it is killed.
        if (String.valueOf(id).equals(listenedId)) return Service.START_STICKY;
        listenedId = String.valueOf(id);

        // The node path is the base address plus the id, for example Constants.FIREBASE_APP +
        // "abc" for id "abc".
        ref1 = new Firebase(Constants.FIREBASE_APP + id);

        // A value listener fires once with the current data when attached, then again on every
        // change, so the duplicate check below also covers reattaching.
        listener = ref1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {

                    // The default preferences hold the last shown message under "msg", written by
                    // showNotification, showNotificationAndGo and showGroupNotification.
                    SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor1 = prefs1.edit();

                    // A missing "msg" child makes getValue() return null, and the
                    // NullPointerException is caught below, so such a change is ignored.
                    String msg1 = dataSnapshot.child("msg").getValue().toString().trim();
                    // "-1" is the default, so a first message is shown unless it is exactly "-1".
                    // Both sides are trimmed, so texts that differ only in outer spaces count as
                    // the same.
                    String lastmsg = prefs1.getString("msg", "-1").trim();
                    if(!msg1.equals(lastmsg)) {
                        String msg = dataSnapshot.child("msg").getValue().toString();
                        String sender = dataSnapshot.child("asrno").getValue().toString();
                        String chatref=dataSnapshot.child("chatref").getValue().toString();

                        Log.w("STATUS", msg);

                        // This exact text triggers a contact resync, which also shows a plain
                        // notification.
                        if (msg.equals("Notification")) {
                            synchContact(msg);

                        } else {
                            // Opened per message and closed after the branches below.
                            MySQLDatabase db1 = new MySQLDatabase(getApplication());
                            SQLiteDatabase sq = db1.getReadableDatabase();
                            // When no row matches, the chat counts as "unmute".
                            mute_status = "unmute";
                            // The chatref is bound as a parameter, so any text in it is treated
                            // only as a value.
                            cursor1 = sq.rawQuery("SELECT mute_status FROM mute_user_table where chatref_id=?", new String[]{chatref});
                            if (cursor1.moveToFirst()) {
                           mute_status =cursor1.getString(0);
                            }
                            cursor1.close();

                            Log.w("STATUS", chatref);

                            if (!msg.equals(lastmsg)) {

                                // A message whose chatref equals its sender skips the mute check
                                // and gets the plain notification that opens Chatting_Activity.
                                if (chatref.equals("" + sender)) {
                                    showNotification(msg);
                                } else {
                                    if (mute_status.equals("unmute")) {
                                        // The sender "0010" always gets the plain notification
                                        // instead of a contact lookup.
                                        if (!sender.equals("0010")) {

                                            cursorGetInfo = sq.rawQuery(
                                                    "SELECT * FROM Contact_Detail where srno=?", new String[]{sender});
                                            // A sender with no row in Contact_Detail is fetched
                                            // from the server by getUserInfo, then notified.
                                                if (cursorGetInfo.moveToFirst()) {


                                                    // Column indexes follow the Contact_Detail order
                                                    // used by insertIntoSql: 0 srno, 1 name, 2 number, 3
                                                    // status, 4 img_uri, 5 uniqueId, 6 quickbloxid.
                                                    // Changing the table layout means changing these
                                                    // indexes.
                                                    receiverSrno = cursorGetInfo.getString(0);
                                                    receiverName = cursorGetInfo.getString(1);
                                                    receiverMobileNo = cursorGetInfo.getString(2);
                                                    receiverImg = cursorGetInfo.getString(4);
                                                    receiverUniqueId=cursorGetInfo.getString(5);
                                                    receiverQuickbloxId=cursorGetInfo.getString(6);

                                                    editor1.putString("srno_receiver", receiverSrno);
                                                    editor1.putString("receiver_name", receiverName);
                                                    editor1.putString("receiver_img", receiverImg);
                                                    editor1.putString("receiver_mobileno", receiverMobileNo);
                                                    editor1.putString("uniqueId", cursorGetInfo.getString(5));
                                                    editor1.putString("currentuserquickbloxid",  cursorGetInfo.getString(6));

                                                    // The receiver fields must be set before
                                                    // showNotificationAndGo, which reads them.
                                                    editor1.commit();

                                                    showNotificationAndGo(msg);

                                                } else {
                                                    if (!sender.equals("0010")) {

                                                        // Asynchronous, so the notification for an unknown
                                                        // sender only appears once the server replies, and
                                                        // never if that request fails.
                                                        getUserInfo( sender,msg);

                                                    }
                                                    else
                                                    {
                                                        showNotification(msg);
                                                    }
                                                }
                                                cursorGetInfo.close();

                                        }
                                        else
                                        {
                                            showNotification(msg);
                                        }
                                    }
                                }

                            }
                            // Closed on every branch that reaches this point; an exception above
                            // skips it.
                            db1.close();
                        }

                    }

                } catch (Exception e) {
                    // Any failure only logs. Because "msg" is not updated, the same data is
                    // handled again the next time the listener delivers it.
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        return Service.START_STICKY;
    }

    /**
     * Posts the sender as srno and uses only the first entry of "getgroupinfo". Its fields are
     * stored in the default preferences and passed to showGroupNotification. An empty array or a
     * failed request shows nothing.
     */
    private void getGroupInfo(final String msg, final String sender)
    {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("srno",sender);

        client.post(WebServiceURI.urlGetStoredGroupinfoForChat, params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    JSONArray jsonArray = response.getJSONArray("getgroupinfo");


                    if (jsonArray.length() > 0)
                    {
                        String srno=jsonArray.getJSONObject(0).getString("srno");
                        String created_by=jsonArray.getJSONObject(0).getString("created_by");
                        String created_by_srno=jsonArray.getJSONObject(0).getString("created_by_srno");
                        String date =jsonArray.getJSONObject(0).getString("date");
                        String  number_of_user =jsonArray.getJSONObject(0).getString("number_of_user");
                        String  users_name =jsonArray.getJSONObject(0).getString("users_name");
                        String users_srno =jsonArray.getJSONObject(0).getString("users_srno");
                        String group_icon_uri =jsonArray.getJSONObject(0).getString("group_icon_uri");
                        String group_name =jsonArray.getJSONObject(0).getString("group_name");

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("firebaseid",srno);
                        editor.putString("grp_name",group_name);
                        editor.putString("grp_img",group_icon_uri);
                        editor.putString("grp_member",users_name);
                        editor.commit();
                        showGroupNotification(msg,srno,group_name,group_icon_uri,users_name);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }


    /**
     * Opens GroupChatActivity with the group extras passed in.
     */
    private void showGroupNotification(final String msg, final String id, String grp_name, String grp_img, String grp_mmbr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.notification);


        mBuilder.setSound(defaultSoundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setVibrate(new long[10000]);

        Intent notificationIntent = new Intent(this,GroupChatActivity.class);

        notificationIntent.putExtra("firebaseid",id);
        notificationIntent.putExtra("grp_name",grp_name);
        notificationIntent.putExtra("grp_img",grp_img);
        notificationIntent.putExtra("grp_member",grp_mmbr);


        // Creates the PendingIntent; this notification's extras replace an earlier one's
        PendingIntent notificationPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

// Puts the PendingIntent into the notification builder
        mBuilder.setContentIntent(notificationPendingIntent);



        mBuilder.setContentTitle("Namo App Notification");
        mBuilder.setContentText(msg);



        // All three show methods use notification id 1, so each new notification replaces the one
        // already shown.
        NotificationManager mNotifyMgr =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(1, mBuilder.build());

        // This commit records the message that onDataChange compares against; "Welcome" is written
        // by the apply below.
        editor.putString("msg", msg).commit();

        editor.putString("Welcome", msg);

        editor.apply();


    }
    /**
     * Builds the notification from the receiver fields, so callers must fill them first.
     */
    private void showNotificationAndGo(final String msg) {
        // Records the message as the last one shown and stores the receiver under keys with a "1"
        // suffix.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.notification);


        mBuilder.setSound(defaultSoundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setVibrate(new long[10000]);

        Intent notificationIntent = new Intent(this,ChatActivity.class);


        // The same keys and values are written to the default preferences below, so the opened
        // screen can read them either from the intent or from storage.
        notificationIntent.putExtra("srno_receiver1", receiverSrno);
        notificationIntent.putExtra("receiver_name1", receiverName);
        notificationIntent.putExtra("receiver_img1", receiverImg);
        notificationIntent.putExtra("receiver_mobileno1", receiverMobileNo);
        notificationIntent.putExtra("uniqueId1", receiverUniqueId);
        notificationIntent.putExtra("currentuserquickbloxid1", receiverQuickbloxId);

        // Creates the PendingIntent; this notification's extras replace an earlier one's
        PendingIntent notificationPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

// Puts the PendingIntent into the notification builder
        mBuilder.setContentIntent(notificationPendingIntent);



        // The title is the sender's name, unlike the fixed title of the other two notifications.
        mBuilder.setContentTitle(receiverName);
        mBuilder.setContentText(msg);



        NotificationManager mNotifyMgr =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(1, mBuilder.build());

        editor.putString("flag", "set1");
        editor.putString("srno_receiver1", receiverSrno);
        editor.putString("receiver_name1", receiverName);
        editor.putString("receiver_img1", receiverImg);
        editor.putString("receiver_mobileno1", receiverMobileNo);
        editor.putString("uniqueId1", receiverUniqueId);
        editor.putString("currentuserquickbloxid1", receiverQuickbloxId);
        // commit writes every pending edit above as well as "msg"; "Welcome" is put afterwards and
        // saved by apply.
        editor.putString("msg", msg).commit();

        editor.putString("Welcome", msg);

        editor.apply();


    }

    /**
     * Each entry of "getuserinfo" overwrites the receiver fields, is inserted into Contact_Detail
     * and is notified. With several entries, the last one remains visible because the id is
     * shared. An empty array shows nothing and records no "msg".
     */
    private void getUserInfo(String senderId, final String msg)
    {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("srno",senderId);

        client.post(WebServiceURI.urluserinfoForChat, params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    JSONArray jsonArray = response.getJSONArray("getuserinfo");

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject j1 = jsonArray.getJSONObject(i);
                        String srno = j1.getString("srno");
                        String img_uri = j1.getString("img_uri");
                       String login_id = j1.getString("login_id");
                        String user_name = j1.getString("user_name");
                       String  status = j1.getString("status");
                       String uniqueid = j1.getString("uniqueid");
                        String quickbloxid = j1.getString("quickbloxid");

                        // These go to the "notificationapp" preferences, not the default ones that
                        // showNotificationAndGo writes.
                        SharedPreferences prefs = getSharedPreferences("notificationapp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("flaf", "set1");
                        editor.putString("srno_receiver1", srno);
                        editor.putString("receiver_name1", user_name);
                        editor.putString("receiver_img1", img_uri);
                        editor.putString("receiver_mobileno1", login_id);
                        editor.putString("uniqueId1", uniqueid);
                        editor.putString("currentuserquickbloxid1", quickbloxid);

                        receiverSrno=srno;
                        receiverName=user_name;
                        receiverImg=img_uri;
                        receiverMobileNo=login_id;
                        receiverUniqueId=uniqueid;
                        receiverQuickbloxId=quickbloxid;

                        editor.commit();

                        // Caching the sender means the next message from the same srno is found
                        // locally in onDataChange without a request.
                        insertIntoSql(srno,img_uri,login_id,user_name,status,uniqueid,quickbloxid);
                        showNotificationAndGo(msg);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                // Any failed request ends here with only this toast; the message is not retried.
                Toast.makeText(getApplicationContext(), "could not connect", Toast.LENGTH_LONG).show();

            }

        });
    }

    /**
     * The insert is positional, so Contact_Detail needs exactly seven columns in the order srno,
     * name, number, status, img_uri, uniqueId, quickbloxid. The same order gives the indexes that
     * onDataChange reads.
     */
    private void insertIntoSql(String srno, String img_uri,String mbl_no,String name,String status,String uniqueId,String quickBloxId)
    {
        MySQLDatabase sqliteHelper = new MySQLDatabase(getApplication());
        SQLiteDatabase sqLiteDatabase = sqliteHelper.getWritableDatabase();

        sqlStatement = sqLiteDatabase.compileStatement("insert into Contact_Detail values(?,?,?,?,?,?,?)");
        sqlStatement.bindString(1, srno);
        sqlStatement.bindString(2, name);
        sqlStatement.bindString(3, mbl_no);
        // The status argument is not used; the row is always stored with "1".
        sqlStatement.bindString(4, "1"); // status column
        sqlStatement.bindString(5, img_uri);
        sqlStatement.bindString(6, uniqueId);
        sqlStatement.bindString(7, quickBloxId);

        sqlStatement.executeUpdateDelete();
        sqlStatement.close();
    }

    /**
     * Opens Chatting_Activity with no extras. Flags 0 mean a matching PendingIntent that already
     * exists is reused as it is.
     */
    private void showNotification(final String msg) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.notification);


        mBuilder.setSound(defaultSoundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setVibrate(new long[10000]);

        Intent notificationIntent = new Intent(this,Chatting_Activity.class);

        // Creates the PendingIntent
        PendingIntent notificationPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notificationIntent,
                        0
                );

// Puts the PendingIntent into the notification builder
        mBuilder.setContentIntent(notificationPendingIntent);



        mBuilder.setContentTitle("Namo App Notification");
        mBuilder.setContentText(msg);



        NotificationManager mNotifyMgr =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(1, mBuilder.build());

        notificationIntent.putExtra("", "");
        // Stored as the last shown message, so onDataChange skips the same text next time.
        editor.putString("msg", msg).commit();

        editor.putString("Welcome", msg);

        editor.apply();

    }

    /**
     * Sends the stored numbers to the server and updates the matching rows from its reply. The
     * notification is shown as soon as the request is queued, not after the reply.
     */
    private void synchContact(String msg)
    {
        // The seed value means the list sent is never empty, even when Contact_Detail has no rows.
        String contact = "0000000000";
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        MySQLDatabase db1 = new MySQLDatabase(getApplication());
        SQLiteDatabase sq = db1.getReadableDatabase();


        cursor1 = sq.rawQuery("SELECT * FROM Contact_Detail ", null);

        String contactList = cursor1.getCount() + "";
        if (cursor1.moveToFirst()) {
            do {
                if (cursor1.getString(2).length() > 9) {
                    contact = contact + "','" + cursor1.getString(2).substring(cursor1.getString(2).length() - 8).replace(" ", "");
                }

            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();

        contact = "('" + contact + "')";

        params.put("contact", contact);

        // The list is sent as one quoted, comma-separated string in the "contact" parameter.
        client.post(WebServiceURI.urlGetStoredContact, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    JSONArray jsonArray = response.getJSONArray("getcontact");

                    if (jsonArray.length() < 0) {
                        Toast.makeText(getApplicationContext(), "No Result Found", Toast.LENGTH_SHORT).show();
                    } else {


                        for (int i = 0; i < jsonArray.length(); i++) {

                            String contact_number = jsonArray.getJSONObject(i).getString("contact_number");
                            String img_uri = jsonArray.getJSONObject(i).getString("img_uri");
                            String srno = jsonArray.getJSONObject(i).getString("srno");
                            String uniqueId = jsonArray.getJSONObject(i).getString("uniqueid");
                            String quickBloxId = jsonArray.getJSONObject(i).getString("quickbloxid");

                            MySQLDatabase sqliteHelper = new MySQLDatabase(getApplicationContext());
                            SQLiteDatabase sqLiteDatabase = sqliteHelper.getWritableDatabase();

                            // LIKE with a leading % matches any stored number ending in the
                            // reply's last eight characters. A contact_number shorter than eight
                            // characters throws in substring, and the catch below stops the
                            // remaining rows.
                            sqlStatement = sqLiteDatabase.compileStatement("update Contact_Detail set srno=?,status='1',img_uri =?,uniqueId=?,quickbloxid=? where number like ? ");
                            sqlStatement.bindString(1, srno);
                            sqlStatement.bindString(2, img_uri);
                            sqlStatement.bindString(3, uniqueId);
                            sqlStatement.bindString(4, quickBloxId);
                            sqlStatement.bindString(5, "%" + contact_number.substring(contact_number.length() - 8));
                            sqlStatement.executeUpdateDelete();
                        }

                    }

                    // Every loop pass compiles into the same field, so only the last statement is
                    // closed here.
                    if (sqlStatement != null) {
                        sqlStatement.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_SHORT).show();
            }
        });
        showNotification(msg);
    }

    /**
     * Public and driven by the passed Context, so callers outside the service can rebuild the
     * contact table. The replies then fill in the matched users.
     */
    public void synchContact1(final Context context)
    {

        String contact = "0000000000";
        String phoneNumber1 = "00000000";

        MySQLDatabase sqliteHelper = new MySQLDatabase(context);
        SQLiteDatabase sqLiteDatabase = sqliteHelper.getWritableDatabase();
        MySQLDatabase db = new MySQLDatabase(context);
        SQLiteDatabase sq = db.getReadableDatabase();

        // Phone rows come sorted by display name, so a contact with several numbers yields
        // neighbouring rows.
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        // Contact_Detail is emptied and rebuilt from the phone book in one transaction. Each row gets
        // srno and status "0" until the server reply marks the matching numbers.
        sqLiteDatabase.beginTransaction();
        sqlStatement = sqLiteDatabase.compileStatement("delete from Contact_Detail");
        sqlStatement.executeUpdateDelete();

        sqlStatement = sqLiteDatabase.compileStatement("insert into Contact_Detail values(?,?,?,?,?,?,?)"); // for insert value in table

        try {
            String pqr = "";


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // Saves the phone-book row count, including rows skipped below.
            editor.putString("phoneContactCount", "" + phones.getCount()).commit();

            while (phones.moveToNext()) {

                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // pqr holds only the previous number kept, so a number is skipped when it is
                // contained in the one before it. For example "98765 43210" after "+91 98765
                // 43210" is skipped.
                if (!pqr.contains(phoneNumber)) {
                    // Numbers shorter than six characters are never stored or sent.
                    if (phoneNumber.length() >= 6) {
                        // The last eight digits, once spaces are removed, are the key sent to the server.
                        phoneNumber1 = phoneNumber.replace(" ", "");
                        // Math.max keeps short numbers whole. For example "123 456" becomes
                        // "123456", while "+91 98765 43210" becomes "76543210".
                        phoneNumber1 = phoneNumber1.substring(Math.max(0, phoneNumber1.length() - 8));

                        sqlStatement.bindString(1, "0");
                        sqlStatement.bindString(2, name);
                        // Only spaces are removed, so the stored number keeps signs such as "+"
                        // for the suffix match below.
                        sqlStatement.bindString(3, phoneNumber.replace(" ", ""));
                        sqlStatement.bindString(4, "0");
                        sqlStatement.bindString(5, "0");
                        sqlStatement.bindString(6, "0");
                        sqlStatement.bindString(7, "0");


                        contact = contact + "','" + phoneNumber1.replace(" ", "");
                        pqr = phoneNumber;
                        sqlStatement.executeInsert();
                    }
                }
            }

            sqlStatement.close();
            phones.close();
            // Marks the transaction so endTransaction in finally commits the delete and inserts
            // together.
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            sqlStatement.close();
            if (phones != null) phones.close();
            // The old table is kept, and an incomplete list is not sent.
            return;
        } finally {
            sqLiteDatabase.endTransaction();
        }

        // Wraps the list as ('0000000000','…','…') for the request, just as synchContact does.
        contact = "('" + contact + "')";

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("contact", contact);

        client.post(WebServiceURI.urlGetStoredContact, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    JSONArray jsonArray = response.getJSONArray("getcontact");

                    if (jsonArray.length() < 0) {
                        Toast.makeText(context, "No Result Found", Toast.LENGTH_SHORT).show();
                    } else {


                        for (int i = 0; i < jsonArray.length(); i++) {

                            String contact_number = jsonArray.getJSONObject(i).getString("contact_number");
                            String img_uri = jsonArray.getJSONObject(i).getString("img_uri");
                            String srno = jsonArray.getJSONObject(i).getString("srno");
                            String uniqueId = jsonArray.getJSONObject(i).getString("uniqueid");
                            String quickBloxId = jsonArray.getJSONObject(i).getString("quickbloxid");

                            MySQLDatabase sqliteHelper = new MySQLDatabase(context);
                            SQLiteDatabase sqLiteDatabase = sqliteHelper.getWritableDatabase();

                            sqlStatement = sqLiteDatabase.compileStatement("update Contact_Detail set srno=?,status='1',img_uri =?,uniqueId=?,quickbloxid=? where number like ? ");
                            sqlStatement.bindString(1, srno);
                            sqlStatement.bindString(2, img_uri);
                            sqlStatement.bindString(3, uniqueId);
                            sqlStatement.bindString(4, quickBloxId);
                            // Suffix match on the last eight characters of the returned number,
                            // the same key that was sent.
                            sqlStatement.bindString(5, "%" + contact_number.substring(contact_number.length() - 8));
                            sqlStatement.executeUpdateDelete();
                        }

                    }
                    // Closes only the last statement compiled in the loop.
                    sqlStatement.close();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(context, "Could not connect", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Removes its listener and starts itself again whenever it is destroyed.
     */
    @Override
    public void onDestroy() {
        // ref1 is still null when onStartCommand never ran.
        if (ref1 != null) ref1.removeEventListener(listener);
        super.onDestroy();
        Intent sev = new Intent(getApplicationContext(), NotificationListener.class);
        // The new instance starts with listenedId null, so its onStartCommand attaches a fresh
        // listener.
        startService(sev);
    }

}
