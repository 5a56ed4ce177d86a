/*
 * Runs the app in Robolectric from its launcher intent onward, following each started activity in
 * turn and printing every screen's visible texts and any dialogs still showing, then draws the
 * last screen to a PNG. Device, the application class used here, starts the local tracking server
 * and points the SDK at it before MainApplication's start-up. The run ends by stopping that server
 * and printing the start of each line it logged.
 */
package jp.dranonex.gridmanalarm.startView;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.weltalin.android.mobileinsight.endpoint.Endpoints;
import jp.dranonex.gridmanalarm.ShadowObbStorageManager;
import trackingserver.TrackingServer;

/**
 * The start (README): the app in Robolectric as a device runs it, from the launcher on; each screen reached is printed with
 * its visible texts, and the last one is drawn to target/app-start.png. Not a test: the normal run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.Device.class, shadows = ShadowObbStorageManager.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** MainApplication with the analytics SDK talking to the tracking-server stand-in on loopback. */
    public static class Device extends MainApplication {
        /**
         * Static so that the test method can stop it and read its log once the run is over.
         */
        static TrackingServer server;

        @Override
        public void onCreate() {
            try {
                // Built from the stub file under stubs and a log path under target, the same log
                // read back at the end; any failure here stops start-up.
                server = new TrackingServer(Paths.get("stubs/trackingserver/tracking-server.json"), Paths.get("target/tracking-server.log"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Set before super.onCreate so the SDK starts against the local server's address.
            Endpoints.setBaseUrl(server.baseUrl());
            // granted at install on a device
            // as a device does at install: normal permissions granted, the manifest's providers created
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "jp.dranonex.gridmanalarm.lifecycle-trojan");
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Prepared by the same helpers StartupJobsTest uses, before the launcher intent is taken.
        StartupJobsTest.device(app);
        StartupJobsTest.obbInPlace(app);
        Activity screen = null;
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each screen is built from the intent the previous one started; the loop ends at the
        // first screen that starts nothing, and an intent naming a non-Activity class fails at
        // asSubclass.
        while (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            StartupJobsTest.settle();
            System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            print(screen.getWindow().getDecorView());
            // Only dialogs still showing are printed; dialogs shown and dismissed earlier in the
            // run remain in getShownDialogs.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println(" dialog:");
                    print(dialog.getWindow().getDecorView());
                }
            }
            next = shadowOf(screen).getNextStartedActivity();
        }
        // screen is the last one reached; with no launcher intent it stays null and this line
        // throws.
        View view = screen.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp display at xhdpi, twice the base density, so a
        // full-screen decor view is 720×1280 pixels.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app-start.png");
        Thread.sleep(2000); // the SDK posts from its own thread
        // The server is stopped before its log is read back.
        Device.server.stop();
        for (String line : Files.readAllLines(Paths.get("target/tracking-server.log"))) {
            System.out.println("tracking server: " + line.substring(0, Math.min(line.length(), 60)));
        }
    }

    private static void print(View view) {
        // A view that is not shown or has no visible area on screen is skipped together with all
        // its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Texts print depth-first in child order, indented two spaces, with empty ones left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
