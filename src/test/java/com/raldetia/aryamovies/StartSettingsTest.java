package com.raldetia.aryamovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.raldetia.aryamovies.Acts.activity_login;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppConfig;

/** What the start reads from "MyPrefers": the server address setting and the credentials login saved. */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {
    AppRunner app;

    @Before
    public void setUp() {
        AppConfig.userName = "";
        AppConfig.token = "";
        AppConfig.loginState = "F";
        AppConfig.serverUrl = "";
        app = new AppRunner();
        // A device has an id; Robolectric's is null, and Volley refuses a null param.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void storedAddressWinsOnlyPastTenCharsAndLoginIsReadBackAtStart() {
        // The server URLs come from the stored address only when it is longer than 10 characters.
        AppRunner.prefs().edit().putString("TextSize", "http://0:9").commit();
        AppRunner.launch(activity_main.class);
        assertFalse(activity_main.userApiUrl.startsWith("http://0:9"));
        AppRunner.prefs().edit().putString("TextSize", "http://0:99").commit();
        AppRunner.launch(activity_main.class);
        assertTrue(activity_main.userApiUrl.startsWith("http://0:99/"));

        // Point at the stand-in and log in through the login screen.
        AppRunner.prefs().edit().putString("TextSize", app.server.baseUrl()).commit();
        AppRunner.follow(AppRunner.launch(activity_splash.class), 10000);
        activity_login login = AppRunner.launch(activity_login.class);
        ((EditText) login.findViewById(R.id.EditTxtUser_ActLogin)).setText("09120000000");
        ((EditText) login.findViewById(R.id.EditTxtPass_ActLogin)).setText("1234");
        login.findViewById(R.id.BtnLogin_ActLogin).performClick();
        AppRunner.idleUntil(() -> AppConfig.loginState.equals("T"), 10000);
        String name = AppConfig.displayName;
        assertFalse(name.isEmpty());

        // A new start (the process state is gone) logs the saved account in again from the config answer.
        AppConfig.userName = "";
        AppConfig.token = "";
        AppConfig.loginState = "F";
        AppConfig.displayName = "";
        activity_splash splash = AppRunner.launch(activity_splash.class);
        Intent[] next = new Intent[1];
        AppRunner.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
        assertEquals(activity_main.class.getName(), next[0].getComponent().getClassName());
        assertEquals("T", AppConfig.loginState);
        assertEquals("09120000000", AppConfig.userName);
        assertEquals(app.server.token("09120000000"), AppConfig.token);
        assertEquals(name, AppConfig.displayName);
    }
}
