/*
 * A single hand-run Robolectric test that follows the real start path at a fixed 360x640 dp screen
 * with native graphics, then prints the screen's text and saves a screenshot. It asserts nothing,
 * so it fails only when a step throws.
 */
package com.raldetia.aryamovies;

import android.app.Activity;
import android.content.Intent;

import com.raldetia.aryamovies.Acts.activity_splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the server stand-in, points the app at it, launches
 * activity_splash as Android would and follows it to the main screen; -Dactivity=NAME then opens
 * Acts/NAME. Prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        System.out.println("Server stand-in: " + app.server.baseUrl());
        // The 20000 ms limit gives the splash time for its server calls; follow returns the
        // activity the splash leads to.
        Activity activity = AppRunner.follow(AppRunner.launch(activity_splash.class), 20000);
        // Without the property, name is empty and the run stops at the screen the splash opened.
        String name = System.getProperty("activity", "");
        if (!name.isEmpty()) {
            // The main screen runs for 2000 ms before the chosen activity is started on top of it.
            AppRunner.settle(2000);
            // NAME must be a simple class name inside the Acts package; an unknown name throws
            // ClassNotFoundException and ends the run.
            Class<?> cls = Class.forName("com.raldetia.aryamovies.Acts." + name);
            activity.startActivity(new Intent(RuntimeEnvironment.getApplication(), cls));
            activity = AppRunner.follow(activity, 5000);
        }
        // The screen gets 4000 ms to load before its text and picture are taken.
        AppRunner.settle(4000);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String line : AppRunner.text(activity)) System.out.println(line);
        AppRunner.screenshot(activity, "target/screen.png");
        System.out.println("Screenshot: target/screen.png");
        app.close();
    }
}
