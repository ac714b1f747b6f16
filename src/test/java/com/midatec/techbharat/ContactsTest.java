/*
 * Robolectric tests of the contact list and the contact search. Each test builds a phone book and
 * registers other users on the test servers, launches the app and presses refresh. It then
 * compares the list's visible texts, the buttons and pictures, and the chat a tap opens. refresh
 * and contacts poll the main looper until the list has the expected number of rows and no dialog
 * is showing. layOut gives the list a fixed size so its rows exist as child views.
 * assertOpensChatWith checks the preferences that opening a chat writes.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.webhandler.WebServiceURI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/**
 * The Contacts tab rebuilt from the phone book, registered contacts first; the search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest extends AppTest {

    @Test
    public void refreshListsRegisteredContactsFirstAndOpensTheirChat() throws Exception {
        // Per the expected texts, "+91 98220 10003" is listed without its spaces and Dev's
        // eight-digit number gets no row. That leaves four rows: the registered Asha and Chitra
        // first, then Bala and Esha, who are offered invites.
        AppHost.setUpDevice("Amravati", "Asha:+919822010001", "Bala Deshpande:9822010002", "Chitra:+91 98220 10003",
                "Dev:98220100", "Esha:982201005");
        JSONObject asha = AppHost.otherUser("Asha P", "9822010001", "Pune");
        JSONObject chitra = AppHost.otherUser("Chitra K", "9822010003", "Pune");
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880001");

        ListView list = refresh(chatting, 4);
        // Each row gives its name, then its number, then "Invite" when the contact is not
        // registered.
        assertEquals("Asha | +919822010001 | Chitra | +919822010003 | Bala Deshpande | 9822010002 | Invite | Esha | 982201005 | Invite",
                AppHost.texts(list));
        // Row 2 holds the longest name, "Bala Deshpande", which must not be cut with an ellipsis
        // at screen width.
        AppHost.assertWhole(list.getChildAt(2), R.id.tvname);
        View ashaRow = list.getChildAt(0);
        assertEquals(View.VISIBLE, ashaRow.findViewById(R.id.btnchat).getVisibility());
        // An unregistered row keeps its chat button's space but hides it, so its layout lines up
        // with the other rows.
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.btnchat).getVisibility());
        ImageView picture = (ImageView) ashaRow.findViewById(R.id.ivpic);
        assertShows(picture, asha.getString("img_uri"), 64);

        // Row 3 is Esha; her invite must start a plain-text share.
        list.getChildAt(3).findViewById(R.id.btninvite).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Chat App"));

        // Tapping the row and tapping the chat button must both store the same receiver
        // preferences.
        shadowOf(list).performItemClick(1);
        assertOpensChatWith(chitra, "Chitra", "+919822010003");
        ashaRow.findViewById(R.id.btnchat).performClick();
        assertOpensChatWith(asha, "Asha", "+919822010001");

        // Tapping the picture opens a dialog that shows the same picture.
        picture.performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertShows((ImageView) full.findViewById(R.id.imgfull), asha.getString("img_uri"), 64);
    }

    @Test
    public void aContactAddedSinceTheLastRefreshIsSyncedWhenTheMainScreenOpensAgain() throws Exception {
        // The phone book lists Bala twice, yet one row is expected.
        AppHost.setUpDevice("Amravati", "Bala:9822010002", "Bala:9822010002");
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880002");
        refresh(chatting, 1);

        AppHost.addContact("Asha", "9822010001");
        JSONObject asha = AppHost.otherUser("Asha P", "9822010001", "Pune");
        // A newly built main screen must show Asha without another press of refresh.
        ListView list = contacts(Robolectric.buildActivity(Chatting_Activity.class).setup().get(), 2);
        assertEquals("Asha | 9822010001 | Bala | 9822010002 | Invite", AppHost.texts(list));
        shadowOf(list).performItemClick(0);
        assertOpensChatWith(asha, "Asha", "9822010001");
    }

    @Test
    public void whenTheServerCannotMatchNumbersEveryContactIsOfferedAnInvite() throws Exception {
        AppHost.setUpDevice("Amravati", "Asha:9822010001", "Bala:9822010002");
        AppHost.otherUser("Asha P", "9822010001", "Pune");
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880004");
        String matching = WebServiceURI.urlGetStoredContact;
        // The static URL is pointed at an endpoint the server lacks; finally restores it, because
        // the field outlives this test.
        WebServiceURI.urlGetStoredContact = AppHost.api.baseUrl() + "missing.php";
        try {
            assertEquals("Asha | 9822010001 | Invite | Bala | 9822010002 | Invite", AppHost.texts(refresh(chatting, 2)));
        } finally {
            WebServiceURI.urlGetStoredContact = matching;
        }
    }

    @Test
    public void aPhoneBookRowWithoutANameOrANumberLetsTheRefreshFinish() throws Exception {
        AppHost.setUpDevice("Amravati", "Asha:9822010001");
        AppHost.addContact(null, "9822010007");
        AppHost.addContact("Bala", null);
        AppHost.otherUser("Asha P", "9822010001", "Pune");
        // The nameless contact shows its number in the name's place; Bala, who has no number, gets
        // no row.
        assertEquals("Asha | 9822010001 | 9822010007 | 9822010007 | Invite",
                AppHost.texts(refresh(AppHost.launch("Kiran", "9822880005"), 2)));
    }

    @Test
    public void searchNarrowsContactsByNameAndOpensTheChat() throws Exception {
        AppHost.setUpDevice("Amravati", "Asha Patil:9822010001", "Bala:9822010002", "Ashok:9822010006");
        JSONObject asha = AppHost.otherUser("Asha P", "9822010001", "Pune");
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880003");
        refresh(chatting, 3);

        chatting.findViewById(R.id.search).performClick();
        Activity search = AppHost.next();
        EditText text = (EditText) search.findViewById(R.id.etsearch);
        ListView list = (ListView) search.findViewById(R.id.listcontactlist);
        // "ash" keeps Asha Patil and Ashok but drops Bala. "zz" matches nothing, and "Patil"
        // matches inside a name.
        text.setText("ash");
        assertEquals("Asha Patil | 9822010001 | Ashok | 9822010006", AppHost.texts(layOut(list)));
        text.setText("zz");
        assertEquals(0, list.getAdapter().getCount());
        text.setText("Patil");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertOpensChatWith(asha, "Asha Patil", "9822010001");
    }

    static ListView refresh(Chatting_Activity chatting, int rows) {
        chatting.findViewById(R.id.refresh).performClick();
        return contacts(chatting, rows);
    }

    private static ListView contacts(Chatting_Activity chatting, int rows) {
        ListView list = (ListView) chatting.findViewById(R.id.listcontactlist);
        // Both conditions must hold, so the assertions run only once the expected rows are in and
        // any dialog has closed.
        AppHost.waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && !ShadowDialog.getLatestDialog().isShowing());
        return layOut(list);
    }

    static ListView layOut(ListView list) {
        // An unlaid-out ListView has no children, so getChildAt would return null; exact 1080×2400
        // specs make it create rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list;
    }

    static Bitmap bitmap(ImageView view) {
        // Null when no bitmap is shown yet, which keeps waitFor polling.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Waits, letting the clock run (Picasso hands its results on 200 ms apart), for the view to show the url's picture at size. */
    static void assertShows(ImageView view, String url, int size) throws Exception {
        // The reference colour is the centre pixel of the downloaded image, scaled with filtering
        // to size×size; for size 64, that is pixel (32, 32).
        int centre = Bitmap.createScaledBitmap(download(url), size, size, true).getPixel(size / 2, size / 2);
        AppHost.waitFor("the picture " + url, () -> bitmap(view) != null && bitmap(view).getWidth() == size);
        assertNear(centre, bitmap(view).getPixel(size / 2, size / 2));
    }

    static Bitmap download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static void assertNear(int expected, int actual) {
        // Each colour channel may differ by at most 15, which allows for differences in scaling;
        // the failure message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    private static void assertOpensChatWith(JSONObject user, String name, String number) throws Exception {
        // Reads the last started activity, which must be ChatActivity, then checks each receiver
        // preference against the server's user record.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("set", AppHost.pref("flag"));
        assertEquals(user.getString("srno"), AppHost.pref("srno_receiver"));
        assertEquals(name, AppHost.pref("receiver_name"));
        assertEquals(number, AppHost.pref("receiver_mobileno"));
        assertEquals(user.getString("uniqueid"), AppHost.pref("uniqueId"));
        assertEquals(user.getString("quickbloxid"), AppHost.pref("currentuserquickbloxid"));
        assertEquals(user.getString("img_uri"), AppHost.pref("receiver_img"));
    }
}
