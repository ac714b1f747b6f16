/*
 * Exercises the main screen's avatar end to end: each test launches Chatting_Activity for its own
 * mobile number, taps the avatar, picks a source in the dialog and then answers the activities the
 * app starts for a result. The steps must come in order: choose the source, return the picked
 * picture, then let crop() act as the device's crop activity. Each outcome is checked in three
 * places: the server's selectdp.php answer, the shared preferences and the bitmap in the avatar
 * view. The crop handler registered in setUp is shared by every test.
 */
package com.midatec.techbharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.midatec.techbharat.activities.Chatting_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's avatar: a picture from the gallery or camera, cropped, uploaded and shown;
 * Remove brings back the server's picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUpDevice("Amravati");
        ComponentName crop = new ComponentName("com.android.gallery3d", "com.android.gallery3d.CropActivity");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crop);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crop, filter);
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShown() throws Exception {
        Chatting_Activity chatting = launch("9822880011");
        File cached = new File(Environment.getExternalStorageDirectory(), "MIDATEC/9822880011.png");
        // The registration picture must already be cached under MIDATEC/<mobile>.png before a new
        // one is picked, so the test polls for the file.
        AppHost.waitFor("the first picture cached", cached::exists);
        Intent gallery = choose(chatting, R.id.tvGallery).intent;
        // The gallery answers with a 300x200 red picture, and crop() then cuts its centre 200x200
        // square.
        shadowOf(chatting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(Color.RED, 300, 200)));
        crop(chatting, Activity.RESULT_OK);

        // The uploaded picture is 96 pixels wide, the outputX the app asks for, so (48, 48) is its
        // centre.
        Bitmap stored = ContactsTest.download(uploaded());
        assertEquals(96, stored.getWidth());
        ContactsTest.assertNear(Color.RED, stored.getPixel(48, 48));
        Bitmap shown = avatar(chatting);
        assertEquals(96, shown.getWidth());
        ContactsTest.assertNear(Color.RED, shown.getPixel(48, 48));

        // A second launch for the same number must show the new picture at width 50, the size the
        // avatar shows at start, and (25, 30) lies inside it.
        Chatting_Activity again = AppHost.launch("Kiran", "9822880011");
        AppHost.waitFor("the new picture on the next start", () -> avatar(again) != null && avatar(again).getWidth() == 50);
        ContactsTest.assertNear(Color.RED, avatar(again).getPixel(25, 30));
    }

    @Test
    public void cameraPictureIsCroppedAndUploadedToo() throws Exception {
        Chatting_Activity chatting = launch("9822880012");
        Intent camera = choose(chatting, R.id.tvCamera).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the camera's output through EXTRA_OUTPUT, and the test writes a blue
        // 300x200 picture there as a camera app would.
        try (OutputStream out = chatting.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            coloured(Color.BLUE, 300, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The "data" extra carries only a blank 30x20 thumbnail, so the blue checks below show
        // that the crop worked from the file at EXTRA_OUTPUT.
        shadowOf(chatting).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        crop(chatting, Activity.RESULT_OK);

        ContactsTest.assertNear(Color.BLUE, ContactsTest.download(uploaded()).getPixel(48, 48));
        ContactsTest.assertNear(Color.BLUE, avatar(chatting).getPixel(48, 48));
    }

    @Test
    public void aCancelledCropChangesNothing() throws Exception {
        Chatting_Activity chatting = launch("9822880013");
        // Keeps the server's URL from before the change for comparison after the cancelled crop.
        String before = AppHost.post("selectdp.php", "login_id", "9822880013").getString("img_uri");
        Intent gallery = choose(chatting, R.id.tvGallery).intent;
        shadowOf(chatting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(Color.RED, 300, 200)));
        // With RESULT_CANCELED, crop() writes no file, and settle() lets any pending work finish
        // before the checks.
        crop(chatting, Activity.RESULT_CANCELED);
        AppHost.settle();

        assertEquals(before, AppHost.post("selectdp.php", "login_id", "9822880013").getString("img_uri"));
        assertEquals(before, AppHost.pref("profile_imgurl"));
        // The avatar keeps the width of 50 it had at launch, so it was not replaced.
        assertEquals(50, avatar(chatting).getWidth());
    }

    @Test
    public void removeBringsBackTheServersPicture() throws Exception {
        Chatting_Activity chatting = launch("9822880014");
        String given = AppHost.post("selectdp.php", "login_id", "9822880014").getString("img_uri");
        // Points the server's record for this user at another URL, so the checks below can only
        // pass if Remove puts back `given`, the registration picture.
        AppHost.post("updateImage.php", "srno", AppHost.pref("srno_sender"), "url", "http://127.0.0.1:1/old.png");

        choose(chatting, R.id.tvRemove);
        ContactsTest.assertShows((ImageView) chatting.findViewById(R.id.cirprofile_img), given, 70);
        assertEquals(given, AppHost.post("selectdp.php", "login_id", "9822880014").getString("img_uri"));
        assertEquals(given, AppHost.pref("profile_imgurl"));
        assertEquals(given, AppHost.pref("img_uri"));
    }

    @Test
    public void aFailedDownloadShowsThePlainAvatarFromTheMainThread() throws Exception {
        launch("9822880015");
        File cached = new File(Environment.getExternalStorageDirectory(), "MIDATEC/9822880015.png");
        AppHost.waitFor("the first picture cached", cached::exists);
        // Deleting the cached file and the stored profile_imgurl leaves the next start with no
        // picture to load, so its download fails.
        cached.delete();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("profile_imgurl").commit();
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is collected in `tasks` instead of running, so the test can choose the
        // thread that runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Chatting_Activity chatting = Robolectric.buildActivity(Chatting_Activity.class).setup().get();

        // The download fails (no stored URL); its task runs off the main thread, as on a device.
        List<Throwable> crashes = new ArrayList<>();
        // A RuntimeException from a task is recorded by its cause; an empty list, printed as "[]",
        // means that no task crashed on the background thread.
        Thread background = new Thread(() -> tasks.forEach(task -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                crashes.add(e.getCause());
            }
        }));
        background.start();
        background.join();
        AppHost.settle();
        assertEquals("[]", crashes.toString());
        // After the failure, the avatar falls back to the profileimg drawable.
        assertEquals(R.drawable.profileimg, shadowOf(((ImageView) chatting.findViewById(R.id.cirprofile_img)).getDrawable()).getCreatedFromResId());
    }

    /** The main screen once the avatar shows the picture the server gave at registration. */
    private static Chatting_Activity launch(String mobile) {
        Chatting_Activity chatting = AppHost.launch("Kiran", mobile);
        // A width of 50 marks the registration picture as loaded into the avatar.
        AppHost.waitFor("the first avatar", () -> avatar(chatting) != null && avatar(chatting).getWidth() == 50);
        return chatting;
    }

    /**
     * Clicks the avatar to open the source dialog, clicks the given source in it, and returns the
     * next activity the screen started for a result.
     */
    private static ShadowActivity.IntentForResult choose(Chatting_Activity chatting, int source) {
        chatting.findViewById(R.id.cirprofile_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        AppHost.settle();
        return shadowOf(chatting).getNextStartedActivityForResult();
    }

    /** A picture of one colour in the media store, as the gallery or camera leaves it. */
    static Uri picture(int color, int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            coloured(color, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static Bitmap coloured(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Answers the crop request as the device's crop activity: the centre square of the data, outputX wide, into EXTRA_OUTPUT. */
    private static void crop(Chatting_Activity chatting, int result) throws Exception {
        Intent request = shadowOf(chatting).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", request.getAction());
        Bitmap in;
        try (InputStream data = chatting.getContentResolver().openInputStream(request.getData())) {
            in = BitmapFactory.decodeStream(data);
        }
        // Example: for a 300x200 input, side is 200 and the square starts at x = (300 - 200) / 2 =
        // 50 and y = 0; it is then scaled to outputX, for example 96x96.
        int side = Math.min(in.getWidth(), in.getHeight());
        int size = request.getIntExtra("outputX", 0);
        Bitmap out = Bitmap.createScaledBitmap(Bitmap.createBitmap(in, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side), size, size, true);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written only for RESULT_OK, but the result is delivered in both cases;
        // output.getPath() needs a file URI in EXTRA_OUTPUT.
        if (result == Activity.RESULT_OK) {
            try (OutputStream file = new FileOutputStream(output.getPath())) {
                out.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
        }
        shadowOf(chatting).receiveResult(request, result, new Intent());
    }

    /** Waits for the picture's download URL on the server and returns it. */
    private static String uploaded() throws Exception {
        // The URL saved at registration is the baseline: polling selectdp.php stops once the
        // server holds a different one, and then both preferences must match it.
        String given = AppHost.pref("img_uri");
        AppHost.waitFor("updateImage.php", () -> !given.equals(AppHost.post("selectdp.php", "login_id", AppHost.pref("login_id1")).getString("img_uri")));
        String url = AppHost.post("selectdp.php", "login_id", AppHost.pref("login_id1")).getString("img_uri");
        assertEquals(url, AppHost.pref("profile_imgurl"));
        assertEquals(url, AppHost.pref("user_image"));
        assertNotEquals(given, url);
        return url;
    }

    private static Bitmap avatar(Chatting_Activity chatting) {
        return ContactsTest.bitmap((ImageView) chatting.findViewById(R.id.cirprofile_img));
    }
}
