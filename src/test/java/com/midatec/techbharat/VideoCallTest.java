/*
 * Checks video calls made through QuickBlox: refreshedMainScreen() launches the main screen, runs
 * the CallService the app started and refreshes the contacts. Each call is then inspected as the
 * last session held by QBRTCClient. The third test checks the call login after sign-up and after a
 * new process, and that the service refuses a user who does not match.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.OpponentsActivity;
import com.midatec.techbharat.fragments.ContactListFragment;
import com.midatec.techbharat.services.CallService;
import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * Video calls from a chat and from the main screen's button, and the login for incoming calls.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends AppTest {

    @Test
    public void theChatsVideoButtonCallsTheReceiver() throws Exception {
        AppHost.setUpDevice("Amravati", "Asha:9822040001");
        JSONObject asha = AppHost.otherUser("Asha", "9822040001", "Amravati");
        Chatting_Activity chatting = refreshedMainScreen("9822040101");

        shadowOf(contactList(chatting)).performItemClick(0);
        ChatActivity chat = (ChatActivity) AppHost.next();
        chat.findViewById(R.id.btnvideo).performClick();

        QBRTCSession call = lastCall();
        // The call's only opponent is the receiver's quickbloxid, and the caller is this user's
        // own id.
        assertEquals(Collections.singletonList(asha.getInt("quickbloxid")), call.getOpponents());
        assertEquals(QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, call.getConferenceType());
        assertTrue(call.isStarted());
        // The quickbloxid preference is a string, so the numeric caller id is concatenated with ""
        // before comparing.
        assertEquals(AppHost.pref("quickbloxid"), "" + call.getCallerID());
    }

    @Test
    public void theMainScreensButtonListsOnlyCallableContactsAndATapCallsOne() throws Exception {
        AppHost.setUpDevice("Amravati", "Asha:9822040002", "Bina:9822040003", "Chetan:9822040004");
        JSONObject asha = AppHost.otherUser("Asha", "9822040002", "Amravati");
        JSONObject bina = AppHost.otherUser("Bina", "9822040003", "Amravati");
        // Bina's quickbloxid is set to "0" and Chetan has no account, so only Asha should be
        // listed as callable.
        AppHost.post("updateQuickbloxId.php", "srno", bina.getString("srno"), "quickbloxid", "0");
        Chatting_Activity chatting = refreshedMainScreen("9822040102");

        chatting.findViewById(R.id.floating).performClick();
        OpponentsActivity opponents = (OpponentsActivity) AppHost.next();
        ListView list = (ListView) opponents.findViewById(R.id.listcontactlist);
        // Rows are Cursor items with a "name" column.
        assertEquals(1, list.getAdapter().getCount());
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals("Asha", row.getString(row.getColumnIndex("name")));

        shadowOf(list).performItemClick(0);
        assertEquals(Collections.singletonList(asha.getInt("quickbloxid")), lastCall().getOpponents());
        assertTrue(lastCall().isStarted());
    }

    @Test
    public void theMainScreenLogsTheUserInForCallsAfterTheSignUpAndAtEachStart() {
        AppHost.setUpDevice("Amravati");
        AppHost.launch("Kiran", "9822040103");
        runCallService();
        assertEquals(AppHost.pref("quickbloxid"), "" + QBChatService.getInstance().getUser().getId());

        // After a new process, the next launch must log in again.
        AppHost.newProcess();
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822040103");
        runCallService();
        assertEquals(AppHost.pref("quickbloxid"), "" + QBChatService.getInstance().getUser().getId());

        AppHost.newProcess();
        // A made-up user with id 1 is handed to CallService.start; the service must stop itself
        // without logging in.
        QBUser stranger = new QBUser("stranger", "secret");
        stranger.setId(1);
        CallService.start(chatting, stranger);
        // Builds the service from the intent that CallService.start queued, because Robolectric
        // does not run it.
        CallService refused = Robolectric.buildService(CallService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        AppHost.settle();
        assertFalse(QBChatService.getInstance().isLoggedIn());
        assertTrue(shadowOf(refused).isStoppedBySelf());
    }

    /** Runs the CallService that the app started, as the system would (Robolectric runs no started service), until it logged in. */
    private static void runCallService() {
        Application app = RuntimeEnvironment.getApplication();
        // Only CallService intents are run; clearing the list afterwards keeps a later call from
        // running them twice.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(CallService.class.getName())) {
                Robolectric.buildService(CallService.class, intent).create().startCommand(0, 1);
            }
        }
        shadowOf(app).clearStartedServices();
        AppHost.waitFor("the login for calls", () -> QBChatService.getInstance().isLoggedIn());
    }

    /** The main screen after a first launch and a refresh of the Contacts tab. */
    private static Chatting_Activity refreshedMainScreen(String mobile) {
        Chatting_Activity chatting = AppHost.launch("Kiran", mobile);
        runCallService();
        chatting.findViewById(R.id.refresh).performClick();
        // The refresh is treated as done when the latest dialog stops showing.
        AppHost.waitFor("contacts refreshed", () -> !ShadowDialog.getLatestDialog().isShowing());
        return chatting;
    }

    private static ListView contactList(Chatting_Activity chatting) {
        for (Fragment fragment : chatting.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactListFragment) {
                return (ListView) fragment.getView().findViewById(R.id.listcontactlist);
            }
        }
        // Fails the test when no ContactListFragment is attached.
        throw new AssertionError("no Contacts tab");
    }

    private static QBRTCSession lastCall() {
        List<QBRTCSession> sessions = QBRTCClient.getInstance(RuntimeEnvironment.getApplication()).getSessions();
        // Fails with an IndexOutOfBoundsException when no session was created.
        return sessions.get(sessions.size() - 1);
    }
}
