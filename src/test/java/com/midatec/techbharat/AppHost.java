package com.midatec.techbharat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.midatec.techbharat.activities.Chatting_Activity;
import com.midatec.techbharat.activities.MainActivity;
import com.quickblox.chat.QBChatService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import standin.FirebaseServer;
import standin.MediaStoreProvider;
import standin.PhoneBookProvider;
import standin.WebApiServer;

/**
 * The app's host under Robolectric, shared by the tests and the start: the stand-in servers on
 * loopback (started once per JVM, before the app reads its settings), the device's phone book,
 * media store and location, the launch from the launcher, and waits for the callbacks that the
 * app's clients post to the main looper.
 */
public final class AppHost {

    public static FirebaseServer firebase;
    public static WebApiServer api;
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    private AppHost() {
    }

    public static synchronized void startServers() {
        if (firebase == null) {
            firebase = new FirebaseServer();
            firebase.start(0);
            api = new WebApiServer(firebase);
            api.start(0);
            System.setProperty("techbharat.firebase", firebase.url());
            System.setProperty("techbharat.api", api.baseUrl());
            // The app's own services are really bound, as the system binds them.
            System.setProperty("robolectric.bindRealServices", "true");
        }
    }

    /**
     * A clean world: empty servers, the given phone book ("name:number" entries), the device in
     * the given city, and the permissions the app asks for granted.
     */
    public static void setUpDevice(String city, String... phoneBook) {
        startServers();
        firebase.reset();
        api.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (String entry : phoneBook) {
            addContact(entry.substring(0, entry.indexOf(':')), entry.substring(entry.indexOf(':') + 1));
        }
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(20.93);
        location.setLongitude(77.75);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.getDefault());
        address.setLocality(city);
        DeviceGeocoder.addresses = Collections.singletonList(address);
        newProcess();
    }

    /**
     * The app's process starts anew: its bound services are gone, and nobody is logged in to the
     * chat service (its stand-in keeps the login in a static).
     */
    public static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            app.unbindService(connection);
        }
        try {
            Field user = QBChatService.class.getDeclaredField("user");
            user.setAccessible(true);
            user.set(QBChatService.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /**
     * Polls the main looper until the condition holds, for ten seconds at most. Its clock runs
     * 100 ms a poll, so that delayed posts (Picasso hands its pictures on 200 ms apart) arrive.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets callbacks already on their way arrive (a short settle of the main looper).
     */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /**
     * Starts the app from its launcher. On a first launch it registers the name and mobile number
     * through the form. Returns the main screen once its Firebase node is known and its wait dialog
     * (the video call sign-up) closed.
     */
    public static Chatting_Activity launch(String name, String mobile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!main.isFinishing()) {
            ((EditText) main.findViewById(R.id.etname)).setText(name);
            ((EditText) main.findViewById(R.id.etmobile)).setText(mobile);
            main.findViewById(R.id.btnregister).performClick();
            waitFor("registration", () -> main.isFinishing());
        }
        final Chatting_Activity chatting = (Chatting_Activity) next();
        waitFor("the user's Firebase node and the wait dialog closed",
                () -> pref("selfUniqueid") != null && !ShadowDialog.getLatestDialog().isShowing());
        return chatting;
    }

    /**
     * Builds the activity that the app last asked to start, as the system would.
     */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of an activity that next() built, to take it through its lifecycle as the system would. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return controllers.get(activity);
    }

    /**
     * Another user of the app, registered on the servers as the app registers one: the web API
     * user with its compare number and Firebase key, and its Firebase node.
     */
    public static JSONObject otherUser(String name, String mobile, String city) throws Exception {
        JSONObject user = post("Registration.php", "user_name", name, "login_id", mobile, "city", city);
        String srno = user.getString("srno");
        post("updateCompaireNo.php", "srno", srno, "compair_no", mobile.substring(mobile.length() - 8));
        String key = "user" + srno + "-" + System.nanoTime();
        Map<String, Object> node = new HashMap<>();
        node.put("msg", "Welcome");
        node.put("time", "none");
        node.put("chatref", "00");
        firebase.set(key, node);
        post("updateFirebaseId.php", "srno", srno, "firebaseid", key);
        post("updateQuickbloxId.php", "srno", srno, "quickbloxid", "9" + srno);
        return post("getuserinfoForChat.php", "srno", srno).getJSONArray("getuserinfo").getJSONObject(0);
    }

    /**
     * Posts a form to the web API stand-in and returns its JSON answer.
     */
    public static JSONObject post(String endpoint, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(api.baseUrl() + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /**
     * The texts of the visible TextViews (buttons and inputs included) below a view, in order.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the view out at the screen's width and asserts that the text view in it shows its text whole. */
    public static void assertWhole(View view, int textId) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        TextView text = (TextView) view.findViewById(textId);
        if (text.getLayout().getEllipsisCount(0) > 0) {
            throw new AssertionError("cut on screen: " + text.getText());
        }
    }

    /**
     * Draws the activity's window into a PNG (real pixels in Robolectric's native graphics mode).
     */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
