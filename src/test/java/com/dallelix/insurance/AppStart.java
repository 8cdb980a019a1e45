/*
 * start drives the run. It grants the manifest's permissions, builds each activity with
 * start(Intent), and lets waitForNextActivity advance the main looper until the screen launches
 * another one. It then renders the last screen with show, whose printText walks the view tree.
 * main runs this same test through JUnitCore.
 */
package com.dallelix.insurance;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.dallelix.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the phone. It starts the server stand-in, lets the host create the
 * Application, starts the manifest's launcher activity, lets the splash run, then shows the screen
 * that comes next (saved as target/start-screen.png, its visible text printed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner, so the runner sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port. Its URL reaches the app through this
        // property, which must be set before app code reads it.
        StubServer server = StubServer.start(0);
        System.setProperty("insurance.dev.host", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // the user accepts what the app asks for
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // requestedPermissions lists every permission the manifest asks for, so permission checks
        // during start-up find them granted.
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        Intent next;
        // Each newly started activity becomes the current screen. The loop ends when a screen
        // starts nothing within the wait, and that screen is the one shown.
        while ((next = waitForNextActivity()) != null) {
            screen = start(next);
        }
        show(screen);
        server.stop();
    }

    private Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component. A class that does not extend Activity makes
        // asSubclass throw ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the clock and the main thread for up to 10 s, until the screen starts another one. */
    private Intent waitForNextActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // 100 rounds of 100 ms give the 10 s limit. The real sleep in each round lets background
        // threads, such as those handling stub-server replies, finish and post to the main looper.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            // Advances the main looper's clock by 100 ms and runs what falls due, so delayed posts
            // such as a splash timer fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The decor view has no real screen, so it is measured and laid out by hand at exactly 720
        // by 1280 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (picture: " + png.getAbsolutePath() + ")");
        printText(root);
    }

    private void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint. An empty field with hint Phone prints [Phone], and a view with
            // neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }
}
