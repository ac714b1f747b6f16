/*
 * Tests the home menu, the content screens it opens, and changing the name and status.
 * HomeTest.content builds a ContentLeaderActivity directly from the "arg" extra, where "1", "2"
 * and "3" show the leaders, friends-near-me and edit-profile fragments. Other tests also use
 * content, shown and back. Moving between screens is checked by the finishing screen and by the
 * class of the next activity. Name and status changes are read back both from the server and from
 * the prefs.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;

import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.ContentLeaderActivity;
import com.midatec.techbharat.activities.EditUsernameStatusFragment;
import com.midatec.techbharat.activities.HomeActivity;
import com.midatec.techbharat.activities.SettingActivity;
import com.midatec.techbharat.fragments.FriendsNearMeFragment;
import com.midatec.techbharat.fragments.LeaderListNewFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The home menu, the name and status, and the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    @Before
    public void setUp() {
        // Each test starts with the device in Amravati, as FriendsNearMeTest does.
        AppHost.setUpDevice("Amravati");
    }

    @Test
    public void homeEntriesOpenTheContentScreensAndBackReturnsHome() {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822770001");
        chatting.findViewById(R.id.hambur).performClick();
        // The menu button finishes the chat screen rather than stacking home on top of it.
        assertTrue(chatting.isFinishing());
        HomeActivity home = (HomeActivity) AppHost.next();

        // Each entry holds a button, the "arg" it must pass and the fragment class that arg shows.
        Object[][] entries = {{R.id.tvleaders, "1", LeaderListNewFragment.class},
                {R.id.tvfriends, "2", FriendsNearMeFragment.class}, {R.id.tveditprofile, "3", EditUsernameStatusFragment.class}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            ContentLeaderActivity content = (ContentLeaderActivity) AppHost.next();
            assertEquals(entry[1], content.getIntent().getStringExtra("arg"));
            assertEquals(entry[2], shown(content, R.id.content_view).getClass());
            AppHost.settle();
            // Back finishes the content screen and opens home again, so each round takes the new
            // home.
            back(content);
            home = (HomeActivity) AppHost.next();
        }

        home.findViewById(R.id.tvchats).performClick();
        assertTrue(home.isFinishing());
        // The Chats entry also finishes home and returns to the chat screen.
        assertTrue(AppHost.next() instanceof Chatting_Activity);
    }

    @Test
    public void contentScreenMenuLeadsToSettingsOrHome() {
        AppHost.launch("Kiran", "9822770002");
        // The app's own R.id.home menu item is tested here, while android.R.id.home, the toolbar's
        // up button, is tested below.
        Object[][] items = {{"1", R.id.settings, SettingActivity.class}, {"2", R.id.home, HomeActivity.class}};
        for (Object[] item : items) {
            ContentLeaderActivity content = content((String) item[0]);
            assertTrue(((Toolbar) content.findViewById(R.id.toolbar)).getMenu().performIdentifierAction((Integer) item[1], 0));
            assertTrue(content.isFinishing());
            assertEquals(item[2], AppHost.next().getClass());
        }
        ContentLeaderActivity content = content("3");
        // The up button is sent straight to onOptionsItemSelected, as no menu holds that item.
        content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());
        assertEquals(HomeActivity.class, AppHost.next().getClass());
    }

    @Test
    public void settingsEditNameAndStatusForOtherUsersAndBackReturnsToTheMainScreen() throws Exception {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822770003");
        chatting.findViewById(R.id.setting).performClick();
        SettingActivity settings = (SettingActivity) AppHost.next();
        EditText name = (EditText) settings.findViewById(R.id.etusername);
        EditText status = (EditText) settings.findViewById(R.id.etstatus);
        assertEquals("Kiran", name.getText().toString());
        // The settings screen is filled from the user's data: the name given at launch and the
        // default status "Available".
        assertEquals("Available", status.getText().toString());

        name.setText("Kiran Rao");
        settings.findViewById(R.id.btnsaveusername).performClick();
        // Each save waits for its toast, so the status is saved only after the name save ends.
        AppHost.waitFor("the name saved", () -> "Username Changed".equals(ShadowToast.getTextOfLatestToast()));
        status.setText("At work");
        settings.findViewById(R.id.btnsavestatus).performClick();
        AppHost.waitFor("the status saved", () -> "Status Changed".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject seen = user();
        assertEquals("Kiran Rao", seen.getString("user_name"));
        assertEquals("At work", seen.getString("status"));
        assertEquals("Kiran Rao", AppHost.pref("user_name"));
        // Both changes reach the server and the prefs.
        assertEquals("At work", AppHost.pref("user_status"));

        back(settings);
        // Back from settings returns to the chat screen, not to home.
        assertTrue(AppHost.next() instanceof Chatting_Activity);
    }

    @Test
    public void anEmptyNameIsRefusedAndARefusedChangeKeepsThePrefs() throws Exception {
        AppHost.launch("Kiran", "9822770004");
        ContentLeaderActivity content = content("3");
        ((EditText) content.findViewById(R.id.etusername)).setText("  ");
        content.findViewById(R.id.btnsaveusername).performClick();
        // A name of spaces is refused with a toast before anything is sent.
        assertEquals("Please Enter Your Name", ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        // settle lets any request finish before the server's name is checked, so "Kiran" shows
        // nothing was posted.
        assertEquals("Kiran", user().getString("user_name"));

        AppHost.api.reset();
        ((EditText) content.findViewById(R.id.etstatus)).setText("Busy");
        content.findViewById(R.id.btnsavestatus).performClick();
        // After AppHost.api.reset() the status change gets the "Not Changed" toast.
        AppHost.waitFor("the refusal", () -> "Not Changed".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change leaves the saved status pref as it was.
        assertEquals("Available", AppHost.pref("user_status"));
    }

    static ContentLeaderActivity content(String arg) {
        // setup() runs the activity's lifecycle up to resumed, so its fragment is in place when
        // this returns.
        return Robolectric.buildActivity(ContentLeaderActivity.class, new Intent().putExtra("arg", arg)).setup().get();
    }

    static Fragment shown(Activity activity, int container) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The BACK key must finish the activity; the caller then takes the screen it opened.
        assertTrue(activity.isFinishing());
    }

    private static JSONObject user() throws Exception {
        // Reads the user's record from the server by the srno saved at launch, taking the first
        // entry of "getuserinfo".
        return AppHost.post("getuserinfoForChat.php", "srno", AppHost.pref("srno_sender")).getJSONArray("getuserinfo").getJSONObject(0);
    }
}
