/*
 * Runs the login screen under Robolectric as a standalone program. main runs the test through
 * JUnitCore. launch then starts MiHServerStandIn, brings LoginMainActivity to the resumed state,
 * prints every visible text and saves a PNG drawn from the window's decor view.
 */
package com.quanotra.mih;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Login.LoginMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.MiHServerStandIn;

import java.io.File;
import java.io.FileOutputStream;

/**
 * "Start the app" (README): Robolectric is the host; it creates the Application (MyParameters), then
 * the server replacement (MiHServerStandIn) is started, the launcher activity launched, the texts the
 * screen shows printed and a PNG of it saved.
 * Run with `mvn -q test-compile exec:java`; the name has no "Test", so surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    public static void main(String[] args) {
        // Running through JUnitCore lets RobolectricTestRunner set up the Android environment that
        // a plain call to launch would lack; failure traces go to stderr, and the exit code is 0
        // only on success.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        MiHServerStandIn.start();
        // setup() takes the activity through create, start, resume and becoming visible; idling
        // the main looper afterwards runs what those steps posted.
        Activity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("started " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp
        // qualifier; NATIVE graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot system property, when given, replaces the default output path.
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and skips a whole subtree once a view is not VISIBLE; it prints
     * each non-empty TextView, including subclasses such as buttons, with its class name.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
