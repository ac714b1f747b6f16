/*
 * Runs one method that goes through the screens in order, each step waiting with AppHost.waitFor
 * on the condition the next step needs. These are registration finishing, the main screen's node
 * id being saved, and the contact list being filled. show() records each screen as a PNG and
 * prints its visible texts.
 */
package com.midatec.techbharat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.midatec.techbharat.activities.ChatActivity;
import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (not a test): brings up the stand-in servers with a small phone book, launches
 * the launcher, registers a user on the first launch, opens a chat and sends a message, printing
 * each screen's visible texts and writing a PNG of it into target/screens/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DredirectTestOutput=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Phone book entries use the form "name:number" in mixed formats; Asha and Ravi are also
        // registered as users, in two different cities.
        AppHost.setUpDevice("Amravati", "Asha Patil:+919822011111", "Ravi Kumar:9822022222",
                "Meena Shah:9822033333", "Office:02212345678");
        AppHost.otherUser("Asha", "+919822011111", "Amravati");
        AppHost.otherUser("Ravi", "9822022222", "Pune");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("1-registration", main);
        ((EditText) main.findViewById(R.id.etname)).setText("Kiran");
        ((EditText) main.findViewById(R.id.etmobile)).setText("9822099999");
        main.findViewById(R.id.btnregister).performClick();
        AppHost.waitFor("registration", main::isFinishing);

        Chatting_Activity chatting = (Chatting_Activity) AppHost.next();
        // The refresh waits until the selfUniqueid preference has been saved.
        AppHost.waitFor("the main screen's Firebase node", () -> AppHost.pref("selfUniqueid") != null);
        chatting.findViewById(R.id.refresh).performClick();
        final ListView contacts = (ListView) chatting.findViewById(R.id.listcontactlist);
        // The list must hold all four phone book entries before the screen is recorded.
        AppHost.waitFor("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 4);
        AppHost.settle();
        show("2-main-screen", chatting);

        // Tapping the first contact opens a ChatActivity for that contact.
        shadowOf(contacts).performItemClick(0);
        ChatActivity chat = (ChatActivity) AppHost.next();
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Hello from the start");
        chat.findViewById(R.id.buttonMessage).performClick();
        // The message counts as sent once "Hello" is among the texts shown in the message list.
        AppHost.waitFor("the message on screen", () -> AppHost.texts(chat.findViewById(R.id.messageRecyclerView)).contains("Hello"));
        AppHost.settle();
        show("3-chat", chat);
    }

    private static void show(String name, Activity activity) throws Exception {
        // The path is relative, so the PNGs land under target/screens in the working directory.
        File png = new File("target/screens/" + name + ".png");
        AppHost.screenshot(activity, png);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ", " + png + ")");
        System.out.println(AppHost.texts(activity.getWindow().getDecorView()));
    }
}
