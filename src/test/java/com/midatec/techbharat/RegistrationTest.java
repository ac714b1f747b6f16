/*
 * Drives MainActivity, the launcher, through registration. The first test enters a name and a
 * formatted number, waits for the activity to finish, then checks the next started activity, the
 * server's user record and the saved preferences; a second build of MainActivity must finish at
 * once and forward to Chatting_Activity. The second test enters bad input and checks the toasts
 * and that no user reached the server.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher registers the user on the first launch and goes straight to the main screen
 * afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.setUpDevice("Amravati");
    }

    @Test
    public void firstLaunchRegistersAndLaterLaunchesGoStraightToTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        ((EditText) main.findViewById(R.id.etname)).setText("Kiran");
        ((EditText) main.findViewById(R.id.etmobile)).setText("+91 (98220) 99-999");
        main.findViewById(R.id.btnregister).performClick();
        AppHost.waitFor("registration", main::isFinishing);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Chatting_Activity.class.getName(), next.getComponent().getClassName());
        String srno = AppHost.pref("srno_sender");
        JSONObject user = AppHost.post("getuserinfoForChat.php", "srno", srno).getJSONArray("getuserinfo").getJSONObject(0);
        assertEquals("Kiran", user.getString("user_name"));
        // "+91 (98220) 99-999" is stored as "+919822099999": the +91 prefix stays and the other
        // non-digits are dropped.
        assertEquals("+919822099999", AppHost.pref("login_id"));
        assertEquals("+919822099999", AppHost.pref("login_id1"));
        assertEquals("Kiran", AppHost.pref("user_name"));
        assertEquals(user.getString("img_uri"), AppHost.pref("profile_imgurl"));
        assertEquals(user.getString("img_uri"), AppHost.pref("user_image"));
        assertEquals(user.getString("img_uri"), AppHost.pref("img_uri"));
        assertEquals("0", AppHost.pref("quickbloxid"));
        assertEquals("Amravati", AppHost.pref("city_gps"));
        // The new user must also show up in the city listing for the device's city, Amravati.
        assertEquals("Kiran", AppHost.post("getGPSCityContact.php", "city_gps", "Amravati")
                .getJSONArray("getcontact").getJSONObject(0).getString("contact_name"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once registration is saved, a new launch finishes right away and starts
        // Chatting_Activity instead of showing the form.
        assertTrue(again.isFinishing());
        assertEquals(Chatting_Activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyNameOrAShortNumberIsRefusedWithoutPosting() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText name = (EditText) main.findViewById(R.id.etname);
        EditText mobile = (EditText) main.findViewById(R.id.etmobile);

        // The name is checked first: an empty name with a valid number gives the name toast.
        mobile.setText("9822099999");
        main.findViewById(R.id.btnregister).performClick();
        assertEquals("Please Enter Your Name", ShadowToast.getTextOfLatestToast());

        name.setText("Kiran");
        // "98 220 99" has only seven digits and is refused.
        mobile.setText("98 220 99");
        main.findViewById(R.id.btnregister).performClick();
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());

        AppHost.settle();
        assertFalse(main.isFinishing());
        // An empty getuserinfo list for srno 1 is taken as the sign that neither click posted a
        // registration.
        assertEquals(0, AppHost.post("getuserinfoForChat.php", "srno", "1").getJSONArray("getuserinfo").length());
    }
}
