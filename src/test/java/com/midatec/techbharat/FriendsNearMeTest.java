/*
 * Tests the Friends Near Me screen, which lists the registered users of the city the device is in.
 * DeviceGeocoder answers every Geocoder with one static address list, so moveTo decides the city
 * the screen resolves, and an empty list means no address at all. Each test reaches the screen
 * through the home menu or through HomeTest.content("2"), and friends waits until the list has an
 * adapter before its rows are read. The resolved city is also checked in the "city_gps" pref, and
 * opening a row's chat is checked through the title and the receiver prefs.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.ContentLeaderActivity;
import com.midatec.techbharat.activities.HomeActivity;
import com.midatec.techbharat.webhandler.WebServiceURI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/**
 * The registered users of the device's city.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsNearMeTest extends AppTest {

    @Before
    public void setUp() {
        // Every test starts with the device in Amravati; two tests then move it with moveTo, and
        // the last empties the geocoder's answer instead.
        AppHost.setUpDevice("Amravati");
    }

    @Test
    public void listsTheUsersOfTheDevicesCityAndOpensTheirChat() throws Exception {
        JSONObject asha = AppHost.otherUser("Asha Deshpande", "9822772011", "Nagpur");
        JSONObject ravi = AppHost.otherUser("Ravi", "9822772012", "Nagpur");
        AppHost.otherUser("Meena", "9822772013", "Pune");
        // The move to Nagpur happens before the Friends entry is tapped, so the city the screen
        // resolves is Nagpur and not the Amravati set at setup.
        AppHost.launch("Kiran", "9822772001").findViewById(R.id.hambur).performClick();
        moveTo("Nagpur");

        ((HomeActivity) AppHost.next()).findViewById(R.id.tvfriends).performClick();
        ListView list = friends((ContentLeaderActivity) AppHost.next());
        assertEquals("Nagpur", AppHost.pref("city_gps"));
        // Only the two Nagpur users are listed and Meena in Pune is not; each row gives its name
        // and its button text, joined by " | ".
        assertEquals("Asha Deshpande | Invite | Ravi | Invite", AppHost.texts(list));
        AppHost.assertWhole(list.getChildAt(0), R.id.tvname);

        // Row 1 (Ravi) is opened by an item click and row 0 (Asha) by its chat button, and both
        // paths must set the same title and prefs.
        shadowOf(list).performItemClick(1);
        assertOpensChatWith(ravi);
        list.getChildAt(0).findViewById(R.id.btnchat).performClick();
        assertOpensChatWith(asha);
    }

    @Test
    public void aCityWithNobodyShowsNoResult() {
        AppHost.launch("Kiran", "9822772002");
        moveTo("Wardha");
        ListView list = friends(HomeTest.content("2"));
        // Wardha has no registered user, so the adapter is set but empty and a toast reports it.
        assertEquals(0, list.getCount());
        assertEquals("No Result Found For Your City", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerErrorClosesTheWaitDialog() {
        AppHost.launch("Kiran", "9822772004");
        String served = WebServiceURI.urlGetGPSContact;
        // Pointing the static URL at a page that does not exist on the same server makes the
        // request fail.
        WebServiceURI.urlGetGPSContact = AppHost.api.baseUrl() + "missing.php";
        try {
            HomeTest.content("2");
            AppHost.waitFor("the wait dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Network Connection Problem", ShadowToast.getTextOfLatestToast());
        } finally {
            // The field is static, so it is restored even when an assertion throws; otherwise
            // later tests in the run would keep calling the missing page.
            WebServiceURI.urlGetGPSContact = served;
        }
    }

    @Test
    public void anUnknownAddressKeepsTheLastCity() {
        AppHost.launch("Kiran", "9822772003");
        // With no address the city cannot change, so the list is built for Amravati, where only
        // Kiran himself is registered.
        DeviceGeocoder.addresses = Collections.emptyList();
        assertEquals("Kiran | Invite", AppHost.texts(friends(HomeTest.content("2"))));
        assertEquals("Amravati", AppHost.pref("city_gps"));
    }

    private static void moveTo(String city) {
        // Address needs a locale; only its locality is filled, and that is the value the screen
        // takes as the city.
        Address address = new Address(Locale.getDefault());
        address.setLocality(city);
        DeviceGeocoder.addresses = Collections.singletonList(address);
    }

    private static ListView friends(ContentLeaderActivity content) {
        final ListView list = (ListView) content.findViewById(R.id.listcontactlist);
        // The adapter is set only after the server answers, so the wait polls for it; settling
        // afterwards lets callers read rows with getChildAt.
        AppHost.waitFor("the friends near me", () -> list.getAdapter() != null);
        AppHost.settle();
        return list;
    }

    private static void assertOpensChatWith(JSONObject user) throws Exception {
        ChatActivity chat = (ChatActivity) AppHost.next();
        // The chat title shows the user's name, and the receiver's srno and uniqueid are saved in
        // prefs.
        assertEquals(user.getString("user_name"), ((TextView) chat.findViewById(R.id.tvappname)).getText().toString());
        assertEquals(user.getString("srno"), AppHost.pref("srno_receiver"));
        assertEquals(user.getString("uniqueid"), AppHost.pref("uniqueId"));
    }
}
