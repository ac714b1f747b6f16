/*
 * Robolectric tests for Chatting_Activity, the screen AppHost.launch returns for a newly
 * registered user. They cover its four tabs and the records its first open writes: the user's
 * Firebase node, the server contact row and the QuickBlox user. They also cover the online and
 * last-seen time it sets as it opens and pauses, and the question it asks on back. Results are
 * read back through AppHost.pref, AppHost.firebase and AppHost.post.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.midatec.techbharat.activities.Chatting_Activity;
import com.quickblox.sample.core.utils.SharedPrefsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The main screen's first open, its status updates and the exit question.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.setUpDevice("Amravati");
    }

    @Test
    public void firstOpenRegistersTheUsersNodeCompareNumberAndVideoCallId() throws Exception {
        Chatting_Activity chatting = AppHost.launch("Kiran", "+91 9822099999");

        TabLayout tabs = (TabLayout) chatting.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Contacts", tabs.getTabAt(0).getText().toString());
        assertEquals("Private Chat", tabs.getTabAt(1).getText().toString());
        assertEquals("Group Chat", tabs.getTabAt(2).getText().toString());
        assertEquals("Open Chat", tabs.getTabAt(3).getText().toString());

        // The node key is the selfUniqueid preference. The first open seeds the node with Welcome,
        // chat reference 00 and time none, and copies the key into the notificationapp
        // preferences.
        String key = AppHost.pref("selfUniqueid");
        @SuppressWarnings("unchecked")
        Map<String, Object> node = (Map<String, Object>) AppHost.firebase.get(key);
        assertEquals("Welcome", node.get("msg"));
        assertEquals("00", node.get("chatref"));
        assertEquals("none", node.get("time"));
        assertEquals(key, chatting.getSharedPreferences("notificationapp", Context.MODE_PRIVATE).getString("uniqueid", null));

        // getcontact.php takes a parenthesised number list. The registered "+91 9822099999" is
        // found by its last eight digits, 22099999, and its srno, uniqueid and non-zero
        // quickbloxid must match the stored preferences.
        JSONObject user = AppHost.post("getcontact.php", "contact", "('0000000','22099999')").getJSONArray("getcontact").getJSONObject(0);
        assertEquals(AppHost.pref("srno_sender"), user.getString("srno"));
        assertEquals(key, user.getString("uniqueid"));
        assertEquals(AppHost.pref("quickbloxid"), user.getString("quickbloxid"));
        assertNotEquals("0", user.getString("quickbloxid"));
        // The QuickBlox user held by SharedPrefsHelper carries that same id.
        assertEquals(AppHost.pref("quickbloxid"), "" + SharedPrefsHelper.getInstance().getQbUser().getId());
        // The latest dialog is the wait dialog, closed once registration is done.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertFalse(wait.isShowing());

        // After a recreate, selecting the third tab moves the ViewPager to page 2, so the new
        // instance still links its tabs to its pager.
        Chatting_Activity turned = (Chatting_Activity) AppHost.controller(chatting).recreate().get();
        ((TabLayout) turned.findViewById(R.id.tabs)).getTabAt(2).select();
        assertEquals(2, ((ViewPager) turned.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void openingAndLeavingTheScreenSetsTheUsersTime() {
        AppHost.launch("Kiran", "9822099998");
        final String key = AppHost.pref("selfUniqueid");

        // A second instance being set up writes Online into the node's time; pausing it writes a
        // value starting with "last seen-".
        ActivityController<Chatting_Activity> again = Robolectric.buildActivity(Chatting_Activity.class).setup();
        AppHost.waitFor("Online", () -> "Online".equals(AppHost.firebase.get(key + "/time")));
        again.pause();
        AppHost.waitFor("last seen", () -> String.valueOf(AppHost.firebase.get(key + "/time")).startsWith("last seen-"));
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822099997");

        // Back opens an AlertDialog: the negative button leaves the activity running, the positive
        // one finishes it.
        chatting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertFalse(chatting.isFinishing());

        chatting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(chatting.isFinishing());
    }
}
