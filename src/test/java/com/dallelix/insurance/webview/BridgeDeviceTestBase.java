package com.dallelix.insurance.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in agent's page in the web shell, and the device around it: the screens the app starts
 * for a result run as the system runs them, with the device's camera, location and images.
 */
public abstract class BridgeDeviceTestBase extends BridgeTestBase {
    protected String memberId;

    @Before
    public void logInAndOpen() throws Exception {
        TestServer.logIn(null);
        memberId = UserProfile.get().getJybUser().getMember().getMemberId();
        open("http://h5.test/photo");
        shadowOf(activity).getNextStartedActivityForResult(); // the shell's own start: no result expected
    }

    /** What the app last called the page's function fn with; null if its last call was to another. */
    protected String called(String fn) {
        String last = lastJs();
        return last == null || !last.startsWith(fn + "(") ? null : arg(last, fn);
    }

    protected String awaitCall(String fn) throws InterruptedException {
        TestServer.waitFor(() -> called(fn) != null);
        return called(fn);
    }

    /** The folder the app keeps the member's standard photos in. */
    protected File memberDir() {
        return new File(activity.getExternalCacheDir(), memberId);
    }

    /** The screen from started for a result last, started as the system starts it. */
    protected static Screen next(Activity from) throws Exception {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        String name = from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(intent)).setup().get();
        idle();
        return new Screen(from, intent, screen);
    }

    protected static final class Screen {
        public final Activity from, activity;
        public final Intent intent;

        Screen(Activity from, Intent intent, Activity activity) {
            this.from = from;
            this.intent = intent;
            this.activity = activity;
        }

        /** Hands the finished screen's result to the one that started it. */
        public void back() {
            idle();
            shadowOf(from).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            idle();
        }
    }

    /** The face camera screen that from started: the shutter, then confirm or cancel the photo. */
    protected static void takeFacePhoto(Activity from, boolean confirm) throws Exception {
        Screen camera = next(from);
        camera.activity.findViewById(R.id.iv_takephoto).performClick();
        Screen result = next(camera.activity);
        result.activity.findViewById(confirm ? R.id.iv_photo_confirm : R.id.iv_photo_cancel).performClick();
        result.back();
        camera.back();
    }

    /** Clicks the view under root that shows text, or the nearest of its parents that takes clicks. */
    protected static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** A w x h JPEG: a checkerboard of cell pixel squares, black on white or (inverse) white on black. */
    protected static byte[] jpeg(int w, int h, int cell, boolean inverse) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(inverse ? Color.BLACK : Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(inverse ? Color.WHITE : Color.BLACK);
        for (int x = 0; x < w; x += cell) {
            for (int y = (x / cell % 2) * cell; y < h; y += 2 * cell) {
                canvas.drawRect(x, y, x + cell, y + cell, paint);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The image in a base64 text the app made, with or without its data: prefix. */
    protected static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64.replace("data:image/jpg;base64,", ""), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    protected static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), bytes).toFile();
    }

    /** Gives the device a GPS fix, geocoded by DeviceGeocoder. */
    protected static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The device's camera: a picture it takes holds what the test put in front of it. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        public static byte[] picture = new byte[0];
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
