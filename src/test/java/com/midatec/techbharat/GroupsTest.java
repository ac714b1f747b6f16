/*
 * Tests the Group Chat tab and the making of a new group. pick opens the member list of registered
 * contacts, taps the boxes of the given rows and the button on to the group-name activity, which
 * the caller then takes from AppHost.next(). greenIcon and the camera test give that activity an
 * icon through the picture dialog, the name goes in etgrpsubject, and its floating button posts
 * the group. Results are read back from getgroupinfo.php for each member, and icons are downloaded
 * to check their size and colour. The group helper posts groups as another user would, so the tab
 * has rows before the user makes any.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.CreateGroupNameActivity;
import com.midatec.techbharat.activities.GroupChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Group Chat tab and a new group: members picked from the registered contacts, a name
 * and an icon, posted and then listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest extends AppTest {

    /**
     * Asha and Bala are registered, but Chitra is only a device contact, so the member list offers
     * two rows.
     */
    private JSONObject asha;
    private JSONObject bala;

    @Before
    public void setUp() throws Exception {
        AppHost.setUpDevice("Amravati", "Asha:9822010001", "Bala:9822010002", "Chitra:9822010003");
        // They are registered as "Asha P" and "Bala R", but the member list shows the device's
        // contact names.
        asha = AppHost.otherUser("Asha P", "9822010001", "Pune");
        bala = AppHost.otherUser("Bala R", "9822010002", "Pune");
    }

    @Test
    public void newGroupWithTwoMembersAndAGalleryIconIsPostedAndListed() throws Exception {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880021");
        ContactsTest.refresh(chatting, 3);
        String me = AppHost.pref("srno_sender");
        // Family includes the user's own srno and Work does not, so the tab lists only Family.
        group("Family", asha, "-" + asha.getString("srno") + "--" + me + "-");
        group("Work", asha, "-" + asha.getString("srno") + "--" + bala.getString("srno") + "-");
        assertEquals("Family", AppHost.texts(groups(chatting, 1)));

        // Rows 0 and 1 are Asha and Bala; the name screen shows them as a comma list with a
        // trailing comma.
        Activity members = pick(chatting, 0, 1);
        assertEquals("Asha | Bala", AppHost.texts(members.findViewById(R.id.listcontactlist)));
        Activity create = AppHost.next();
        assertEquals("Asha,Bala,", ((TextView) create.findViewById(R.id.textView2)).getText().toString());
        greenIcon(create);
        ((EditText) create.findViewById(R.id.etgrpsubject)).setText("Trip");
        create.findViewById(R.id.floating).performClick();

        // The group-name activity finishes once the group is posted, and the main screen comes
        // next with two groups.
        AppHost.waitFor("the group created", create::isFinishing);
        ListView list = groups((Chatting_Activity) AppHost.next(), 2);
        assertEquals("Family | Trip", AppHost.texts(list));
        // Every member, including the creator, gets the group as the last entry of their list. The
        // creator is added to users_name as -Kiran- and to users_srno last, while number_of_user
        // counts only the 2 picked members.
        for (String member : new String[]{me, asha.getString("srno"), bala.getString("srno")}) {
            JSONArray listed = AppHost.post("getgroupinfo.php", "srno_sender", member).getJSONArray("getgroupinfo");
            JSONObject group = listed.getJSONObject(listed.length() - 1);
            assertEquals("Trip", group.getString("group_name"));
            assertEquals("Asha,Bala,-Kiran-", group.getString("users_name"));
            assertEquals("-" + asha.getString("srno") + "--" + bala.getString("srno") + "--" + me + "-", group.getString("users_srno"));
            assertEquals("2", group.getString("number_of_user"));
            assertEquals(me, group.getString("created_by_srno"));
        }
        // For the creator, index 1 is Trip, because Family came first.
        String icon = AppHost.post("getgroupinfo.php", "srno_sender", me).getJSONArray("getgroupinfo").getJSONObject(1).getString("group_icon_uri");
        // The uploaded icon is the green gallery picture, and row 1 shows it at 120 px.
        ContactsTest.assertNear(Color.GREEN, ContactsTest.download(icon).getPixel(10, 10));
        ContactsTest.assertShows((ImageView) list.getChildAt(1).findViewById(R.id.ivpic), icon, 120);
        // The icon is also saved under external storage in MIDATEC/Group, named after the last
        // path segment of its URL.
        java.io.File kept = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "MIDATEC/Group/" + icon.substring(icon.lastIndexOf('/') + 1));
        AppHost.waitFor("the icon kept under its file name", () -> BitmapFactory.decodeFile(kept.getPath()) != null);

        shadowOf(list).performItemClick(1);
        // Tapping Trip starts GroupChatActivity with the group's name and its member names as
        // extras.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Trip", chat.getStringExtra("grp_name"));
        assertEquals("Asha,Bala,-Kiran-", chat.getStringExtra("grp_member"));
    }

    @Test
    public void aGroupNeedsAMemberAndAName() throws Exception {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880022");
        ContactsTest.refresh(chatting, 3);
        groups(chatting, 0);
        // Tapping row 0 twice ticks and then unticks it, so no member is picked.
        pick(chatting, 0, 0);
        assertEquals("Please Select At List One Paticipation", ShadowToast.getTextOfLatestToast());
        // With no member picked, the button shows a toast and starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        pick(chatting, 1);
        Activity create = AppHost.next();
        assertEquals("Bala,", ((TextView) create.findViewById(R.id.textView2)).getText().toString());
        create.findViewById(R.id.floating).performClick();
        // An empty name is stopped before any post: the user has no group on the server.
        assertEquals("Plz specify grp name", ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        assertEquals(0, AppHost.post("getgroupinfo.php", "srno_sender", AppHost.pref("srno_sender")).getJSONArray("getgroupinfo").length());
    }

    @Test
    public void aCameraPictureBecomesTheGroupIcon() throws Exception {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880023");
        ContactsTest.refresh(chatting, 3);
        groups(chatting, 0);
        pick(chatting, 1);
        Activity create = AppHost.next();
        create.findViewById(R.id.cirprofile_img1).performClick();
        // The dialog's camera entry starts a capture for result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Only one capture was requested: the next pending request for result is a different
        // action.
        assertNotEquals(camera.getAction(), shadowOf(create).getNextStartedActivityForResult().intent.getAction()); // started once
        Bitmap thumbnail = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.BLUE);
        // The camera returns an 80 x 60 blue thumbnail in the "data" extra.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        ((EditText) create.findViewById(R.id.etgrpsubject)).setText("Office");
        create.findViewById(R.id.floating).performClick();

        AppHost.waitFor("the group created", create::isFinishing);
        JSONObject group = AppHost.post("getgroupinfo.php", "srno_sender", bala.getString("srno")).getJSONArray("getgroupinfo").getJSONObject(0);
        assertEquals("Office", group.getString("group_name"));
        // Only Bala was picked, so number_of_user is 1.
        assertEquals("1", group.getString("number_of_user"));
        Bitmap icon = ContactsTest.download(group.getString("group_icon_uri"));
        // The thumbnail is uploaded at its own width of 80, and its centre (40, 30) is still blue.
        assertEquals(80, icon.getWidth());
        ContactsTest.assertNear(Color.BLUE, icon.getPixel(40, 30));
    }

    @Test
    public void removePutsBackTheDefaultIcon() throws Exception {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880024");
        ContactsTest.refresh(chatting, 3);
        groups(chatting, 0);
        pick(chatting, 1);
        Activity create = AppHost.next();
        ImageView icon = (ImageView) create.findViewById(R.id.cirprofile_img1);
        // The icon's centre colour before any picture is kept to compare with after Remove.
        int initial = centre(icon);
        greenIcon(create);
        ContactsTest.assertNear(Color.GREEN, centre(icon));

        icon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRemove).performClick();
        AppHost.waitFor("Image Removed", () -> "Image Removed".equals(ShadowToast.getTextOfLatestToast()));
        // Remove puts back the first icon, shown by the same centre colour.
        ContactsTest.assertNear(initial, centre(icon));
        ((EditText) create.findViewById(R.id.etgrpsubject)).setText("Plain");
        create.findViewById(R.id.floating).performClick();

        AppHost.waitFor("the group created", create::isFinishing);
        JSONObject group = AppHost.post("getgroupinfo.php", "srno_sender", bala.getString("srno")).getJSONArray("getgroupinfo").getJSONObject(0);
        Bitmap sent = ContactsTest.download(group.getString("group_icon_uri"));
        // The uploaded icon is exactly the bitmap decoded from the activity's static Base64
        // default.
        byte[] fallback = Base64.decode(CreateGroupNameActivity.encoded_string, Base64.DEFAULT);
        assertTrue(sent.sameAs(BitmapFactory.decodeByteArray(fallback, 0, fallback.length)));
    }

    @Test
    public void aReusedRowARefusedNameAndALeftIconChangeNoOtherPick() throws Exception {
        Chatting_Activity chatting = AppHost.launch("Kiran", "9822880025");
        ContactsTest.refresh(chatting, 3);
        groups(chatting, 0);
        chatting.findViewById(R.id.tvnewgrp).performClick();
        Activity members = AppHost.next();
        // layOut makes the rows exist as child views before they are tapped.
        ListView list = ContactsTest.layOut((ListView) members.findViewById(R.id.listcontactlist));
        list.getChildAt(0).findViewById(R.id.checkboxcontact).performClick();
        // Scrolled, the list gives Asha's row to Bala.
        CheckBox box = (CheckBox) list.getAdapter().getView(1, list.getChildAt(0), list).findViewById(R.id.checkboxcontact);
        // A recycled row must show the box state of its new contact, so Asha's tick does not
        // appear on Bala.
        assertFalse(box.isChecked());
        box.performClick();
        members.findViewById(R.id.floating).performClick();
        Activity create = AppHost.next();
        // Ticking Bala on the reused row keeps Asha's tick, so both are sent on.
        assertEquals("Asha,Bala,", ((TextView) create.findViewById(R.id.textView2)).getText().toString());

        greenIcon(create);
        // A name of spaces, which the server refuses.
        ((EditText) create.findViewById(R.id.etgrpsubject)).setText("  ");
        create.findViewById(R.id.floating).performClick();
        // On the refusal a toast appears and the wait dialog closes.
        AppHost.waitFor("Group Not Created", () -> "Group Not Created".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Left without a group: the next one has the default icon (100 px), not the green one.
        create.finish();
        // The same member activity opens a fresh name activity for the same picks.
        members.findViewById(R.id.floating).performClick();
        Activity again = AppHost.next();
        ((EditText) again.findViewById(R.id.etgrpsubject)).setText("Plain");
        again.findViewById(R.id.floating).performClick();
        AppHost.waitFor("the group created", again::isFinishing);
        JSONObject group = AppHost.post("getgroupinfo.php", "srno_sender", bala.getString("srno")).getJSONArray("getgroupinfo").getJSONObject(0);
        // The new group gets the 100 px default icon, so the green 120 px picture did not carry
        // over from the finished activity, and the refused attempt left no group for Bala.
        assertEquals(100, ContactsTest.download(group.getString("group_icon_uri")).getWidth());
    }

    /** Picks a green 120 px picture from the gallery as the new group's icon. */
    private static void greenIcon(Activity create) throws Exception {
        create.findViewById(R.id.cirprofile_img1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        // The gallery result is a 120 x 120 green picture from ProfilePictureTest.
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(ProfilePictureTest.picture(Color.GREEN, 120, 120)));
    }

    /** A group that another user created, posted as the app posts one. */
    private static void group(String name, JSONObject creator, String members) throws Exception {
        // number_of_user and users_name are fixed values; only users_srno decides who sees the
        // group.
        AppHost.post("creategroups.php", "group_name", name, "created_by", creator.getString("user_name"), "created_by_srno",
                creator.getString("srno"), "date", "2024-01-01", "number_of_user", "1", "users_name", "x,-y-", "users_srno", members,
                "group_icon_uri", "", "image_name1", "a");
    }

    private static int centre(ImageView view) {
        Bitmap shown = ContactsTest.bitmap(view);
        // For a 120 x 120 bitmap this reads the pixel at (60, 60).
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** Opens the Group Chat tab and waits for its list of groups. */
    private static ListView groups(Chatting_Activity chatting, int rows) {
        ((TabLayout) chatting.findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.settle();
        ListView list = (ListView) chatting.findViewById(R.id.listView);
        // The wait needs exactly the given number of rows, so a count of 0 also waits for the
        // adapter to be set.
        AppHost.waitFor("the groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return ContactsTest.layOut(list);
    }

    /** New group: taps the given rows' boxes among the registered contacts, then the button on to the group name. */
    private static Activity pick(Chatting_Activity chatting, int... rows) {
        chatting.findViewById(R.id.tvnewgrp).performClick();
        Activity members = AppHost.next();
        ListView list = ContactsTest.layOut((ListView) members.findViewById(R.id.listcontactlist));
        for (int row : rows) {
            list.getChildAt(row).findViewById(R.id.checkboxcontact).performClick();
        }
        members.findViewById(R.id.floating).performClick();
        // The member activity is returned; the name activity, if one was started, is left for the
        // caller to take.
        return members;
    }
}
