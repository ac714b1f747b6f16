/*
 * Robolectric tests for NotificationListener, the service that reacts when another user writes a
 * message into the current user's Firebase node by posting a notification. send writes asrno, msg
 * and chatref into the node the way a chat does, listen runs the service, notification waits for
 * exactly one posted notification, and open starts the ChatActivity named by its content intent.
 * The cases are a known contact, an unknown sender who is fetched and saved to Contact_Detail, a
 * muted chat next to an unmuted one, and the general "Notification" message that resyncs contacts.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.db.MySQLDatabase;
import com.midatec.techbharat.services.NotificationListener;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notification listener that the main screen starts on the user's Firebase node.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTest {

    /**
     * The system notification manager, read through its shadow to count and fetch notifications;
     * tests call cancelAll to start a fresh count.
     */
    private NotificationManager manager;

    @Before
    public void setUp() {
        // The extra argument seeds one phone-book contact, written as name:number.
        AppHost.setUpDevice("Amravati", "Asha:9822030001");
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aContactsMessageNotifiesOnceAndOpensTheirChat() throws Exception {
        JSONObject asha = AppHost.otherUser("Asha", "9822030001", "Amravati");
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822030101");
        // Refreshing contacts registers the other user locally before the listener starts, so the
        // sender is already known.
        chatting.findViewById(R.id.refresh).performClick();
        AppHost.waitFor("contacts refreshed", () -> !ShadowDialog.getLatestDialog().isShowing());
        listen();

        send(asha, "Hello Kiran");
        Notification shown = notification();
        assertEquals("Asha", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello Kiran", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ChatActivity chat = open(shown);
        assertEquals("Asha", ((TextView) chat.findViewById(R.id.tvappname)).getText().toString());
        // Opening the chat stores that pair's chat reference, as chatref builds it, in
        // CHAT_REFERENCE.
        assertEquals(chatref(asha), AppHost.pref("CHAT_REFERENCE"));

        manager.cancelAll();
        // Changing only the node's time field posts nothing, even though the earlier message
        // fields are still in the node.
        AppHost.firebase.set(AppHost.pref("selfUniqueid") + "/time", "last seen-1");
        AppHost.settle();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void anUnknownSenderIsFetchedSavedAndTheirChatOpensAndCallsThem() throws Exception {
        JSONObject ravi = AppHost.otherUser("Ravi", "9822030002", "Pune");
        AppHost.launch("Kiran", "9822030102");
        listen();

        send(ravi, "Namaste");
        Notification shown = notification();
        assertEquals("Ravi", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The sender was never in the phone book, so the listener fetches them and inserts name,
        // uniqueId and quickbloxid into Contact_Detail under their srno.
        Cursor row = new MySQLDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "SELECT name, uniqueId, quickbloxid FROM Contact_Detail where srno=?", new String[]{ravi.getString("srno")});
        assertTrue(row.moveToFirst());
        assertEquals("Ravi", row.getString(0));
        assertEquals(ravi.getString("uniqueid"), row.getString(1));
        assertEquals(ravi.getString("quickbloxid"), row.getString(2));
        AppHost.settle();
        // After settling there is still one row for that srno and one notification, although
        // listen started the service twice.
        assertEquals("1;", PrivateChatTest.db("SELECT count(*) FROM Contact_Detail where srno=" + ravi.getString("srno")));
        assertEquals(1, shadowOf(manager).size());

        ChatActivity chat = open(shown);
        assertEquals("Ravi", ((TextView) chat.findViewById(R.id.tvappname)).getText().toString());
        assertEquals(chatref(ravi), AppHost.pref("CHAT_REFERENCE"));
        // The video button starts a QuickBlox session; the newest one must have the sender's
        // quickbloxid as its only opponent.
        chat.findViewById(R.id.btnvideo).performClick();
        List<QBRTCSession> sessions = QBRTCClient.getInstance(chat).getSessions();
        assertEquals(Collections.singletonList(ravi.getInt("quickbloxid")), sessions.get(sessions.size() - 1).getOpponents());
    }

    @Test
    public void aMutedChatStaysSilentWhileOtherChatsStillNotify() throws Exception {
        JSONObject asha = AppHost.otherUser("Asha", "9822030001", "Amravati");
        JSONObject ravi = AppHost.otherUser("Ravi", "9822030002", "Pune");
        AppHost.launch("Kiran", "9822030103");
        listen();
        send(asha, "Hi");
        ChatActivity chat = open(notification());
        // The item is built with R.id.mute and the title Mute, the state in which selecting it
        // mutes this chat.
        RoboMenuItem mute = new RoboMenuItem(R.id.mute);
        mute.setTitle("Mute");
        chat.onOptionsItemSelected(mute);
        manager.cancelAll();

        send(asha, "Still there?");
        AppHost.settle();
        // The muted chat's new message posts nothing.
        assertEquals(0, shadowOf(manager).size());

        send(ravi, "Hello");
        Notification shown = notification();
        assertEquals("Ravi", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The other chat's notification carries its sender's srno as srno_receiver1 in its intent.
        assertEquals(ravi.getString("srno"), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("srno_receiver1"));
    }

    @Test
    public void theNotificationMessageResyncsContactsAndShowsTheGeneralNotification() throws Exception {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822030104");
        chatting.findViewById(R.id.refresh).performClick();
        AppHost.waitFor("contacts refreshed", () -> !ShadowDialog.getLatestDialog().isShowing());
        JSONObject asha = AppHost.otherUser("Asha", "9822030001", "Amravati");
        listen();

        // A message whose text is "Notification", with chat reference 01, is handled as a general
        // notice: its content intent opens Chatting_Activity instead of a chat.
        Map<String, Object> message = new HashMap<>();
        message.put("asrno", asha.getInt("srno"));
        message.put("msg", "Notification");
        message.put("chatref", "01");
        AppHost.firebase.update(AppHost.pref("selfUniqueid"), message);
        Notification shown = notification();
        assertEquals("Notification", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Chatting_Activity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The cursor sits in a one-element array so the lambda can assign it; the wait reruns the
        // query until the contact is stored with status 1.
        final Cursor[] row = new Cursor[1];
        AppHost.waitFor("Asha registered in Contact_Detail", () -> {
            row[0] = new MySQLDatabase(chatting).getReadableDatabase().rawQuery(
                    "SELECT srno, uniqueId, quickbloxid FROM Contact_Detail where status='1' and name='Asha'", null);
            return row[0].moveToFirst();
        });
        assertEquals(asha.getString("srno"), row[0].getString(0));
        assertEquals(asha.getString("uniqueid"), row[0].getString(1));
        assertEquals(asha.getString("quickbloxid"), row[0].getString(2));

        // The phone-book rebuild sends each number's last eight digits, so Asha is marked again.
        Robolectric.buildService(NotificationListener.class).create().get().synchContact1(chatting);
        // Straight after synchContact1 the status reads 0, and it returns to 1 later.
        String status = "SELECT status FROM Contact_Detail where name='Asha'";
        assertEquals("0;", PrivateChatTest.db(status));
        AppHost.waitFor("Asha registered again", () -> PrivateChatTest.db(status).equals("1;"));
    }

    /**
     * Runs the listener as the main screen starts it, here twice as after a chat (Robolectric does
     * not run started services).
     */
    private static void listen() {
        Robolectric.buildService(NotificationListener.class).create().startCommand(0, 0).startCommand(0, 1);
        // settle lets the listener's queued work run before a test writes to the node.
        AppHost.settle();
    }

    private static String chatref(JSONObject other) throws Exception {
        int me = Integer.parseInt(AppHost.pref("srno_sender"));
        int them = other.getInt("srno");
        // The smaller srno goes first, so both sides build the same reference: srno 3 and 12 give
        // "312" whichever is me.
        return me > them ? "" + them + me : "" + me + them;
    }

    /** The other user's chat writes into this user's node, as ChatActivity's callNotification does. */
    private static void send(JSONObject from, String text) throws Exception {
        Map<String, Object> message = new HashMap<>();
        message.put("asrno", from.getInt("srno"));
        message.put("msg", text);
        // The same reference the receiver's chat computes, so a notification opens the matching
        // chat.
        message.put("chatref", chatref(from));
        AppHost.firebase.update(AppHost.pref("selfUniqueid"), message);
    }

    private Notification notification() {
        // Exactly one notification must be present, so tests cancel earlier ones before waiting
        // again.
        AppHost.waitFor("a notification", () -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static ChatActivity open(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The content intent's saved Intent must name ChatActivity, and that intent, extras
        // included, is what starts the chat.
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }
}
