/*
 * Tests the group chat opened from the Group Chat tab (tab 2) and the open chat entered from tab
 * 3. Both use PrivateChatTest's helpers: send types in the box, say stores a message from another
 * user in a room, shown waits for a given count and returns the rows (the user's own marked R, the
 * others L), and select ticks rows. Messages are read back from AppHost.firebase, where each room
 * is a map keyed by message, the group under its srno "1" and the open chat under "open_chat". The
 * helper group creates the group through the web API before tapping it.
 */
package com.midatec.techbharat;

import static com.midatec.techbharat.PrivateChatTest.say;
import static com.midatec.techbharat.PrivateChatTest.select;
import static com.midatec.techbharat.PrivateChatTest.send;
import static com.midatec.techbharat.PrivateChatTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.techbharat.activities.ChatFirebaseAdapter;
import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.GroupChatActivity;
import com.midatec.techbharat.activities.OpenChatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * A group's chat from the Group Chat tab, and the open chat every user shares.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAndOpenChatTest extends AppTest {

    /**
     * Asha is registered in setUp, and the group helper puts her srno in the member list.
     */
    private JSONObject asha;

    @Before
    public void setUp() throws Exception {
        // The device's contact and the registered user share a number, so Asha counts as a
        // registered contact.
        AppHost.setUpDevice("Amravati", "Asha Patil:9822011111");
        asha = AppHost.otherUser("Asha", "9822011111", "Amravati");
    }


    @Test
    public void aGroupTappedInTheGroupTabChatsUnderTheGroupsSrno() throws Exception {
        Activity group = group(AppHost.launch("Kiran", "9822560001"));
        assertEquals("Trip", text(group, R.id.tvappname));
        // The status line lists the member names from the posted users_name, without the dashes
        // around Kiran.
        assertEquals("Asha,Kiran", text(group, R.id.tvstatus));
        send(group, "Hello group");
        say("1", "1", "Hi all");
        // The message sent appears as R and Asha's reply as L, in that order.
        assertEquals("R:Hello group|L:Hi all|", shown(group, 2));
        // The stored message's userModel name is "2", not the display name "Kiran".
        assertEquals("2", AppHost.firebase.get("1/" + firstKey("1") + "/userModel/name"));
    }

    @Test
    public void theOpenChatTabEntersTheRoomThatEveryUserShares() throws Exception {
        Chatting_Activity main = AppHost.launch("Kiran", "9822560002");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        AppHost.settle();
        main.findViewById(R.id.btnopenchat).performClick();
        Activity open = AppHost.next();
        assertEquals(OpenChatActivity.class, open.getClass());
        assertEquals("Open Chat", text(open, R.id.tvappname));
        send(open, "Hello everyone");
        say("open_chat", "1", "Hi Kiran");
        assertEquals("R:Hello everyone|L:Hi Kiran|", shown(open, 2));
        assertEquals("Hello everyone", AppHost.firebase.get("open_chat/" + firstKey("open_chat") + "/message"));
    }

    @Test
    public void loadMoreAndSelectionWorkInBothRoomsAndAShortBoxSendsNothing() throws Exception {
        // This gives 12 messages in each room; the extra "o0" makes 13 in the open chat, with a
        // repeated text.
        for (int i = 0; i < 12; i++) {
            say("1", "1", "g" + i);
            say("open_chat", "1", "o" + i);
        }
        say("open_chat", "1", "o0");
        Chatting_Activity main = AppHost.launch("Kiran", "9822560003");
        Activity group = group(main);
        // Only the last 10 messages show at first; load more brings in the rest, so all 12 show
        // with g0 first.
        shown(group, 10);
        group.findViewById(R.id.loadmore).performClick();
        assertEquals("L:g0|", shown(group, 12).substring(0, 5));
        select(group, 0, 1);
        group.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) group.getSystemService(Context.CLIPBOARD_SERVICE);
        // The two selected rows are copied as their texts, each followed by a newline.
        assertEquals("g0\ng1\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        group.findViewById(R.id.tvback).performClick();
        // Back from the group returns to the main screen, which is reopened on tab 3 for the open
        // chat.
        main = (Chatting_Activity) AppHost.next();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        AppHost.settle();
        main.findViewById(R.id.btnopenchat).performClick();
        Activity open = AppHost.next();
        // A one-letter message is not sent, so the open chat still holds 13 messages: 10 shown,
        // then all 13 after load more.
        send(open, "x");
        shown(open, 10);
        open.findViewById(R.id.loadmore).performClick();
        shown(open, 13);
        select(open, 0);
        open.findViewById(R.id.delete).performClick();
        // Deleting the selected first row removes one message, leaving 12 in the room, and the
        // other "o0" is kept.
        AppHost.waitFor("the message deleted", () -> ((Map<?, ?>) AppHost.firebase.get("open_chat")).size() == 12);
        ChatFirebaseAdapter room = (ChatFirebaseAdapter) ((android.support.v7.widget.RecyclerView) open.findViewById(R.id.messageRecyclerView)).getAdapter();
        // After the delete, the adapter's first item becomes o1.
        AppHost.waitFor("the deleted message gone from the room", () -> room.getItem(0).getMessage().equals("o1"));
    }

    /** Creates a group of the user and Asha through the web API and taps it in the Group Chat tab. */
    private Activity group(Chatting_Activity main) throws Exception {
        // The user's own srno goes last in users_srno, each srno wrapped in dashes, for example
        // "-1--2-".
        String me = AppHost.pref("srno_sender");
        AppHost.post("creategroups.php", "created_by", "Kiran", "created_by_srno", me, "date", "17-12-2026",
                "number_of_user", "2", "users_name", "Asha,-Kiran-", "users_srno", "-" + asha.getString("srno") + "--" + me + "-",
                "group_icon_uri", "", "image_name1", "trip", "group_name", "Trip");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.settle();
        ListView groups = (ListView) main.findViewById(R.id.listView);
        // The wait needs exactly one group, the one just posted.
        AppHost.waitFor("the group", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        shadowOf(groups).performItemClick(0);
        Activity group = AppHost.next();
        assertEquals(GroupChatActivity.class, group.getClass());
        return group;
    }

    private static String firstKey(String chat) {
        // The first key in the room's map as the map iterates it; in the tests above the room
        // holds one message.
        return (String) ((Map<?, ?>) AppHost.firebase.get(chat)).keySet().iterator().next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
