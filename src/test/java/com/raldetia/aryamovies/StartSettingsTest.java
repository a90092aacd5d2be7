/*
 * Checks what the app reads from the "MyPrefers" preferences at start: the stored server address
 * under key "TextSize", and the saved login. The test first shows the length rule on the address,
 * then points the app at the test server, logs in through activity_login, clears the session with
 * logOut and starts the splash again to see the account restored.
 */
package com.raldetia.aryamovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.raldetia.aryamovies.AppRunner.logOut;
import static com.raldetia.aryamovies.AppRunner.next;
import static com.raldetia.aryamovies.AppRunner.type;

import android.content.Intent;

import com.raldetia.aryamovies.Acts.activity_login;
import com.raldetia.aryamovies.Acts.activity_main;
import com.raldetia.aryamovies.Acts.activity_splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppConfig;

/** What the start reads from "MyPrefers": the server address setting and the credentials login saved. */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {
    AppRunner app;

    @Before
    public void setUp() {
        // AppConfig.serverUrl is a static field, so it is cleared before AppRunner is built;
        // otherwise a value left by an earlier test in the same process would still be there.
        AppConfig.serverUrl = "";
        app = new AppRunner();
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
        type(login, R.id.EditTxtUser_ActLogin, "09120000000");
        type(login, R.id.EditTxtPass_ActLogin, "1234");
        login.findViewById(R.id.BtnLogin_ActLogin).performClick();
        // Login finishes asynchronously; the test polls for up to 10000 ms until
        // AppConfig.loginState reads "T", then keeps displayName to compare with it after the
        // restart.
        AppRunner.idleUntil(() -> AppConfig.loginState.equals("T"), 10000);
        String name = AppConfig.displayName;
        assertFalse(name.isEmpty());

        // A new start (the process state is gone) logs the saved account in again from the config answer.
        logOut();
        Intent next = next(AppRunner.launch(activity_splash.class), 10000);
        assertEquals(activity_main.class.getName(), next.getComponent().getClassName());
        assertEquals("T", AppConfig.loginState);
        assertEquals("09120000000", AppConfig.userName);
        // The restored token must equal the one the server issued for this user name, which proves
        // it was read back and not left empty.
        assertEquals(app.server.token("09120000000"), AppConfig.token);
        assertEquals(name, AppConfig.displayName);
    }
}
