/*
 * Launches the app as Android would and prints its visible screen. The feed address comes from the
 * system property feed.url, else a local port 8089, and is stored before the MessengerService is
 * bound through TestHost. The launcher activity named in the manifest is resolved, built with its
 * launch intent and given three seconds to settle; then print walks the view tree and the decor
 * view is drawn into a PNG.
 */
package com.calteMex.ntvuganda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android does (NTVAPP, then the manifest's launcher activity) and prints
 * what the screen shows; the screenshot goes to target/screen.png. Run by `tools/start`, not by
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Written before binding, because bindMessengerService only writes its own address when
        // the key is absent.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("feedBaseUrl", System.getProperty("feed.url", "http://127.0.0.1:8089/")).commit();
        TestHost.bindMessengerService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        TestHost.settle(3000);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(root, "  ");
        // At least 1x1, as createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with everything below them.
        if (!view.isShown()) return;
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only TextViews and named views are printed, but the children of every group are walked,
        // each level indented two more spaces.
        if (view instanceof TextView || !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View view) {
        try {
            // Ids with no resource entry throw here and are printed without a name.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
