/*
 * Robolectric tests, with native graphics so bitmaps really encode and decode, for ChatActivity
 * opened from the Contacts tab and for the Private Chat tab. Each test registers a new user, who
 * gets srno 3 after the two users made in setUp, so its chat with the first contact lives under
 * Firebase key 13 and with the second under 23. Helpers drive the screens: start and chatWith open
 * a chat, send types and taps send, and say writes another user's message straight into Firebase.
 * shown and row read the message RecyclerView, select marks messages, and db dumps a SQLite query
 * on MySQLDatabase as text.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.ChatFirebaseAdapter;
import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.ForwordMessageActivity;
import com.midatec.techbharat.activities.ImageVideoScreenActivity;
import com.midatec.techbharat.db.MySQLDatabase;
import com.midatec.techbharat.fragments.FragmentPrivateChat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * A private chat opened from a contact, and the Private Chat tab's conversations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateChatTest extends AppTest {

    /**
     * Appended to every key say writes, so messages written in the same millisecond still get
     * distinct keys that sort in write order.
     */
    private static int keys;
    private JSONObject asha;

    @Before
    public void setUp() throws Exception {
        // The phone-book names differ from the server names, which is how the tests tell where the
        // chat screen takes its title from.
        AppHost.setUpDevice("Amravati", "Asha Deshpande:+919822011111", "Ravi Kumar:9822022222");
        asha = AppHost.otherUser("Asha", "+919822011111", "Amravati");
        AppHost.otherUser("Ravi", "9822022222", "Amravati");
    }


    @Test
    public void aChatOpenedFromAContactSendsAndShowsBothSides() throws Exception {
        ChatActivity chat = chatWith(start("9822550001"), "Asha");
        send(chat, "Hello Asha");
        // The contact's reply is written as srno 1 under chat 13; shown draws own messages as R:
        // rows and the other user's as L:.
        say("13", "1", "Hi Kiran");
        assertEquals("R:Hello Asha|L:Hi Kiran|", shown(chat, 2));
        send(chat, "Bye");
        assertEquals("R:Hello Asha|L:Hi Kiran|R:Bye|", shown(chat, 3));

        // The first message pushed under 13 holds the text, with userModel.name set to this user's
        // srno, 3.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) AppHost.firebase.get("13")).values().iterator().next();
        assertEquals("Hello Asha", sent.get("message"));
        assertEquals("3", ((Map<?, ?>) sent.get("userModel")).get("name"));
        // private_chat_table keeps a single row for the chat, updated to its latest message.
        assertEquals("13|Asha Deshpande|Bye|1|" + asha.getString("uniqueid") + ";",
                db("SELECT chatref_id, receiver_name, last_msg, srno_receiver, uniqueId FROM private_chat_table"));
        // The receiver's node gets this user's srno as asrno, the last text and the chat
        // reference, the fields the notification listener reacts to.
        Map<?, ?> node = (Map<?, ?>) AppHost.firebase.get(asha.getString("uniqueid"));
        assertEquals(3L, node.get("asrno"));
        assertEquals("Bye", node.get("msg"));
        assertEquals("13", node.get("chatref"));

        // A change to the contact's time field shows up as the toolbar's status line.
        AppHost.firebase.set(asha.getString("uniqueid") + "/time", "last seen-14-12-2026-10-30-15");
        AppHost.waitFor("the status line", () -> text(chat, R.id.tvstatus).equals("last seen-14-12-2026-10-30-15"));
        AppHost.assertWhole(chat.findViewById(R.id.toolbar), R.id.tvappname);
        AppHost.assertWhole(chat.findViewById(R.id.toolbar), R.id.tvstatus);

        // The back arrow finishes the chat and returns to the main screen.
        chat.findViewById(R.id.tvback).performClick();
        assertTrue(chat.isFinishing());
        assertTrue(AppHost.next() instanceof Chatting_Activity);
    }

    @Test
    public void thePrivateChatTabListsTheConversationAndATapOpensIt() throws Exception {
        ChatActivity chat = chatWith(start("9822550002"), "Asha");
        send(chat, "See you");
        shown(chat, 1);
        chat.findViewById(R.id.tvback).performClick();
        Chatting_Activity main = (Chatting_Activity) AppHost.next();

        ListView list = null;
        // Looks through the main screen's fragments for the Private Chat tab to reach its list.
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentPrivateChat) {
                list = (ListView) ((FragmentPrivateChat) fragment).getView().findViewById(R.id.listcontactlist);
            }
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getAdapter().getCount());
        // A row reads the phone-book name, a dd-MM-yyyy date with time, and the last message. The
        // texts are passed as the assertion message so a mismatch shows them.
        assertTrue(AppHost.texts(row), AppHost.texts(row).matches("Asha Deshpande \\| \\d\\d-\\d\\d-\\d{4} .* \\| See you"));
        shadowOf(list).performItemClick(0);
        ChatActivity again = (ChatActivity) AppHost.next();
        assertEquals("R:See you|", shown(again, 1));
        // Created anew twice (a rotation, say): still the same chat.
        ChatActivity turned = (ChatActivity) AppHost.controller(again).recreate().recreate().get();
        assertEquals("Asha Deshpande|R:See you|", text(turned, R.id.tvappname) + "|" + shown(turned, 1));
    }

    @Test
    public void aBoxOfOneCharacterOrLessSendsNothing() throws Exception {
        ChatActivity chat = chatWith(start("9822550003"), "Asha");
        send(chat, "k");
        send(chat, "");
        AppHost.settle();
        // Neither the one-character nor the empty message reaches Firebase or the local table, and
        // the contact's node keeps its Welcome text.
        assertNull(AppHost.firebase.get("13"));
        assertEquals("", db("SELECT * FROM private_chat_table"));
        assertEquals("Welcome", AppHost.firebase.get(asha.getString("uniqueid") + "/msg"));
    }

    @Test
    public void loadMoreDoublesTheWindowOfNewestMessages() throws Exception {
        // Writes m0 to m24 in order; each i with i % 3 == 1 (1, 4, ..., 22) ends in .png and so
        // carries a picture.
        for (int i = 0; i < 25; i++) {
            say("13", "1", "m" + i + (i % 3 == 1 ? ".png" : ""));
        }
        ChatActivity chat = chatWith(start("9822550004"), "Asha");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messageRecyclerView);
        // The chat first shows the newest 10, and each Load more doubles the window: 10, 20, then
        // all 25. The first row is m(25 - window), e.g. m15 for 10 and m5 for 20.
        for (int window : new int[]{10, 20, 25}) {
            AppHost.waitFor(window + " messages", () -> list.getAdapter().getItemCount() == window);
            ChatFirebaseAdapter adapter = (ChatFirebaseAdapter) list.getAdapter();
            assertEquals("m" + (25 - window), adapter.getItem(0).getMessage());
            assertEquals("m24", adapter.getItem(window - 1).getMessage());
            if (window < 25) {
                // The list is scrolled up 100 px at a time, at most 50 times, until position 0 has
                // a view holder, after which Load more must be visible.
                for (int up = 0; up < 50 && list.findViewHolderForAdapterPosition(0) == null; up++) {
                    list.scrollBy(0, -100);
                }
                assertEquals(View.VISIBLE, chat.findViewById(R.id.loadmore).getVisibility());
                chat.findViewById(R.id.loadmore).performClick();
            }
        }
        // Each picture row asks Glide for its own picture, once scrolling has recycled the rows.
        for (int p = 1; p < 25; p += 3) {
            // The img_chat tag holds Glide's request. Its private model field, read by reflection,
            // must be the URL of that row's own picture and not a recycled row's.
            Object request = row(chat, p).itemView.findViewById(R.id.img_chat).getTag();
            java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            assertEquals("m" + p + ".png", AppHost.api.baseUrl() + "m" + p + ".png", model.get(request));
        }
    }

    @Test
    public void muteAndBlockToggleTheirTablesAndTitlesAndABlockedChatShowsNothing() throws Exception {
        say("13", "1", "Hi Kiran");
        Chatting_Activity main = start("9822550005");
        ChatActivity chat = chatWith(main, "Asha");
        Menu menu = menu(chat);
        chat.onOptionsItemSelected(menu.findItem(R.id.mute));
        // Each mute selection flips both the title and mute_status: Unmute with mute, then Mute
        // with unmute.
        assertEquals("Unmute|mute", menu.findItem(R.id.mute).getTitle() + "|" + db("SELECT mute_status FROM mute_user_table").replace(";", ""));
        chat.onOptionsItemSelected(menu.findItem(R.id.mute));
        assertEquals("Mute|unmute", menu.findItem(R.id.mute).getTitle() + "|" + db("SELECT mute_status FROM mute_user_table").replace(";", ""));

        // Block stores block for chat 13 and finishes the chat. Reopening it shows no message
        // adapter at all, and the item reads Unblock.
        chat.onOptionsItemSelected(menu.findItem(R.id.block));
        assertTrue(chat.isFinishing());
        assertEquals("13|block;", db("SELECT chatref_id, block_status FROM block_user_table"));
        chat = chatWith((Chatting_Activity) AppHost.next(), "Asha");
        AppHost.settle();
        assertNull(((RecyclerView) chat.findViewById(R.id.messageRecyclerView)).getAdapter());
        assertEquals("Unblock", menu(chat).findItem(R.id.block).getTitle());

        chat.onOptionsItemSelected(menu(chat).findItem(R.id.block));
        // Unblocking stores unblock; the chat opened next shows the earlier reply again.
        assertEquals("13|unblock;", db("SELECT chatref_id, block_status FROM block_user_table"));
        assertEquals("L:Hi Kiran|", shown(chatWith((Chatting_Activity) AppHost.next(), "Asha"), 1));
    }

    @Test
    public void galleryAndVideoSendTheirFilesThroughStorageAndAPictureOpensFullSize() throws Exception {
        ChatActivity chat = chatWith(start("9822550006"), "Asha");
        File png = File.createTempFile("photo", ".png");
        // An 800x600 solid blue PNG in a temp file, to be returned by the gallery picker.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(chat, R.id.gallery, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png, "image/png");
        // The uploaded file is a JPEG, starting with bytes FF D8, scaled to half size: 800x600
        // becomes 400x300.
        byte[] jpeg = download(chat, 1);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals("400x300", sent.getWidth() + "x" + sent.getHeight());

        ImageView picture = (ImageView) row(chat, 0).itemView.findViewById(R.id.img_chat);
        // View type 2 is even, so shown would count this picture row as an own message.
        assertEquals(2, row(chat, 0).getItemViewType());
        AppHost.waitFor("the picture in the chat", () -> picture.getDrawable() != null);
        // Tapping the picture opens ImageVideoScreenActivity, whose sender label shows srno 3 and
        // whose full-size image loads asynchronously.
        picture.performClick();
        Activity full = AppHost.next();
        assertTrue(full instanceof ImageVideoScreenActivity);
        assertEquals("3", text(full, R.id.tvsender));
        AppHost.waitFor("the picture full size", () -> ((ImageView) full.findViewById(R.id.ivphoto)).getDrawable() != null);

        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), "a video's bytes".getBytes("UTF-8"));
        pick(chat, R.id.video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4");
        // A video is sent unchanged: the bytes served back equal the file's bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), download(chat, 2));

        chat.findViewById(R.id.loadmore).performClick();
        AppHost.waitFor("the first row after Load more", () -> row(chat, 0) != null);
        // After Load more rebinds the list, the first picture must appear again with a non-zero
        // width.
        ImageView again = (ImageView) row(chat, 0).itemView.findViewById(R.id.img_chat);
        AppHost.waitFor("the picture again, from Glide's memory cache", () -> again.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void selectedMessagesAreCopiedDeletedAndForwardedOnce() throws Exception {
        ChatActivity chat = chatWith(start("9822550007"), "Asha");
        send(chat, "one");
        send(chat, "two");
        send(chat, "three");
        shown(chat, 3);
        // With rows 0 and 2 selected, copy puts their texts in the clipboard, each followed by a
        // newline, and the toolbar is shown again.
        select(chat, 0, 2);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.testselection).getVisibility());
        chat.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("one\nthree\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.toolbar).getVisibility());

        select(chat, 1);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.testselection).getVisibility());
        // Deleting row 1 removes that message from Firebase under 13, leaving two.
        chat.findViewById(R.id.delete).performClick();
        AppHost.waitFor("the message deleted", () -> ((Map<?, ?>) AppHost.firebase.get("13")).size() == 2);
        assertEquals("R:one|R:three|", shown(chat, 2));

        select(chat, 1);
        chat.findViewById(R.id.forword).performClick();
        // The chat is paused and stopped the way starting the forward screen would leave it.
        AppHost.controller(chat).pause().stop();
        ForwordMessageActivity forward = (ForwordMessageActivity) AppHost.next();
        ListView contacts = (ListView) forward.findViewById(R.id.listcontactlist);
        assertEquals(2, contacts.getAdapter().getCount());
        // Row 1 is the second contact. Choosing it closes the picker and opens that chat, where
        // the forwarded text arrives with its trailing newline as chat 23.
        shadowOf(contacts).performItemClick(1);
        assertTrue(forward.isFinishing());
        ChatActivity ravi = (ChatActivity) AppHost.next();
        assertEquals("Ravi Kumar", text(ravi, R.id.tvappname));
        assertEquals("R:three\n|", shown(ravi, 1));
        // The forwarded text is also the msg in the node named by the uniqueId preference, and the
        // last message of local chat 23.
        assertEquals("three\n", AppHost.firebase.get(AppHost.pref("uniqueId") + "/msg"));
        assertEquals("Ravi Kumar|three\n;", db("SELECT receiver_name, last_msg FROM private_chat_table where chatref_id = '23'"));
        ravi.onBackPressed();
        // Back in the first chat, deleting its row 0 leaves one message under 13 and leaves the
        // forwarded copy under 23 alone.
        AppHost.controller(chat).restart().resume();
        select(chat, 0);
        chat.findViewById(R.id.delete).performClick();
        AppHost.waitFor("the message deleted", () -> ((Map<?, ?>) AppHost.firebase.get("13")).size() == 1);
        assertEquals("R:three|", shown(chat, 1));
        assertEquals(1, ((Map<?, ?>) AppHost.firebase.get("23")).size());

        // Offline, the chat opened to forward closes, sending nothing; the forward is dropped.
        select(chat, 0);
        chat.findViewById(R.id.forword).performClick();
        ListView offline = (ListView) AppHost.next().findViewById(R.id.listcontactlist);
        // A null active network makes the device offline just before the contact is picked.
        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(offline).performItemClick(1);
        assertTrue(AppHost.next().isFinishing());
        // The pending forward_message preference is gone once the forward is dropped.
        assertNull(AppHost.pref("forword_message"));
    }

    /** The main screen of a newly registered user (srno 3) with the contacts refreshed. */
    private static Chatting_Activity start(String mobile) {
        Chatting_Activity main = AppHost.launch("Kiran", mobile);
        // Refresh is clicked without waiting; chatWith waits for the contacts.
        main.findViewById(R.id.refresh).performClick();
        return main;
    }

    /** Opens the chat with a contact the way the Contacts tab does: a tap on its row. */
    private static ChatActivity chatWith(Chatting_Activity main, String name) {
        ListView contacts = (ListView) main.findViewById(R.id.listcontactlist);
        // Both phone-book contacts must be listed; settle lets the adapter finish before its rows
        // are read.
        AppHost.waitFor("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        AppHost.settle();
        // Row 0 if its texts contain the name, otherwise row 1, the only other row.
        int row = AppHost.texts(contacts.getAdapter().getView(0, null, contacts)).contains(name) ? 0 : 1;
        shadowOf(contacts).performItemClick(row);
        return (ChatActivity) AppHost.next();
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonMessage).performClick();
    }

    /** Another user's message (a picture if it ends in .png) under a chat key, with a key that sorts after earlier pushes. */
    static void say(String chat, String srno, String text) throws InterruptedException {
        Map<String, Object> user = new HashMap<>();
        user.put("name", srno);
        user.put("photo_profile", "");
        user.put("id", "UID");
        Map<String, Object> message = new HashMap<>();
        message.put("userModel", user);
        message.put("message", text);
        message.put("timeStamp", "01-01-2027 10:00 AM");
        if (text.endsWith(".png")) {
            // A picture message also gets a file entry of type img whose URL is the test API's
            // base URL plus the message text.
            message.put("file", Map.of("type", "img", "url_file", AppHost.api.baseUrl() + text));
        }
        StringBuilder key = new StringBuilder();
        // Sleeps 2 ms so each call reads a later clock, then writes the millisecond time as eight
        // base-64 digits, most significant first. The alphabet is in ASCII order, so keys sort by
        // time.
        Thread.sleep(2);
        for (long t = System.currentTimeMillis(), i = 0; i < 8; i++, t /= 64) {
            key.insert(0, "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz".charAt((int) (t % 64)));
        }
        // The zero-padded 12-digit counter follows the time part, e.g. 000000000007 on the eighth
        // write, so ties still sort in write order.
        AppHost.firebase.set(chat + "/" + key + String.format("%012d", keys++), message);
    }

    /** Once the list has the count (any, if negative): each row as R: (own) or L: plus its text. */
    static String shown(Activity chat, int count) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messageRecyclerView);
        // A negative count only waits for the adapter to exist and returns "", because the loop
        // runs only when count > 0.
        AppHost.waitFor(count + " messages", () -> list.getAdapter() != null && (count < 0 || list.getAdapter().getItemCount() == count));
        StringBuilder out = new StringBuilder();
        for (int i = 0; count > 0 && i < count; i++) {
            RecyclerView.ViewHolder row = row(chat, i);
            // Even view types are own messages (R:) and odd ones the other user's (L:); each entry
            // ends with a pipe.
            out.append(row.getItemViewType() % 2 == 0 ? "R:" : "L:").append(((TextView) row.itemView.findViewById(R.id.txtMessage)).getText()).append('|');
        }
        return out.toString();
    }

    static RecyclerView.ViewHolder row(Activity chat, int position) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messageRecyclerView);
        // Scrolls the position into view and runs the main looper for 100 ms so the layout binds
        // it; the holder is null if the position still has no view.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Long press then tap on each row; waits until the adapter has looked each one up. */
    static void select(Activity chat, int... positions) throws Exception {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messageRecyclerView);
        // mAppList is the adapter's private list of selected messages, read by reflection to tell
        // when every selection has registered.
        java.lang.reflect.Field picked = ChatFirebaseAdapter.class.getDeclaredField("mAppList");
        picked.setAccessible(true);
        for (int position : positions) {
            // Both presses go to the message bubble, R.id.contentMessageChat, not the whole row.
            View bubble = row(chat, position).itemView.findViewById(R.id.contentMessageChat);
            bubble.performLongClick();
            bubble.performClick();
        }
        AppHost.waitFor("the selection", () -> ((java.util.List<?>) picked.get(list.getAdapter())).size() == positions.length);
    }

    private static Menu menu(Activity chat) {
        return ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a media store file from the chat's menu entry, as the picker would return it. */
    private static void pick(ChatActivity chat, int item, Uri collection, File file, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // The new media store row records the file's path and MIME type. The menu entry then
        // starts the picker for a result, which is answered with RESULT_OK and that row's URI.
        Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
        chat.onOptionsItemSelected(menu(chat).findItem(item));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The bytes served at the file URL of the count-th message under the chat "13". */
    private static byte[] download(ChatActivity chat, int count) throws Exception {
        // Waits until count messages are in Firebase and on screen. The newest is a file message
        // whose text is img, and its url_file is opened as a plain URL stream to read the served
        // bytes.
        AppHost.waitFor("the file message", () -> AppHost.firebase.get("13") != null && ((Map<?, ?>) AppHost.firebase.get("13")).size() == count);
        ChatFirebaseAdapter adapter = (ChatFirebaseAdapter) ((RecyclerView) chat.findViewById(R.id.messageRecyclerView)).getAdapter();
        AppHost.waitFor("the file message on screen", () -> adapter.getItemCount() == count);
        assertEquals("img", adapter.getItem(count - 1).getMessage());
        try (InputStream in = new URL(adapter.getItem(count - 1).getFile().getUrl_file()).openStream()) {
            return in.readAllBytes();
        }
    }

    static String db(String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = new MySQLDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Columns are joined with pipes and each row ends with a semicolon, e.g.
                    // "a|b;" for one two-column row. No rows give "", and a NULL column appends
                    // "null".
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.append(';');
            }
        }
        return out.toString();
    }
}
