/*
 * Robolectric end-to-end tests of the account screens against the fake server held by AppRunner.
 * setUp clears the shared preferences and builds a fresh AppRunner, tearDown closes it, and each
 * test drives real activities by typing into fields, clicking views and idling the main looper
 * until a condition holds or a time limit passes. Assertions read the screens, toasts and popups
 * on one side and the server's request log, tokens and codes on the other, so each test checks
 * both what the user sees and what was or was not sent.
 */
package com.raldetia.aryamovies;

import static com.raldetia.aryamovies.AppRunner.next;
import static com.raldetia.aryamovies.AppRunner.popup;
import static com.raldetia.aryamovies.AppRunner.popupText;
import static com.raldetia.aryamovies.AppRunner.text;
import static com.raldetia.aryamovies.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.raldetia.aryamovies.Acts.activity_account_list;
import com.raldetia.aryamovies.Acts.activity_encode;
import com.raldetia.aryamovies.Acts.activity_forgetpass;
import com.raldetia.aryamovies.Acts.activity_login;
import com.raldetia.aryamovies.Acts.activity_splash;

import java.time.Duration;
import java.util.Collections;

import app.core.AppConfig;

/** Issue 9: login, signup, activation, forgotten password, free account, price list, refresh account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Both are 11 characters, the length signup demands; the tests rely on the server accepting
     * USER with password 1234 and reporting INACTIVE as not yet activated.
     */
    static final String USER = "09120000000", INACTIVE = "09130000000";
    AppRunner app;

    @Before
    public void setUp() {
        // Cleared before the runner is built so no username or token stored by an earlier test
        // reaches the splash.
        AppRunner.prefs().edit().clear().commit();
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The main screen reached through the splash, after its start-up notices. */
    static Activity main() {
        Activity main = AppRunner.follow(AppRunner.launch(activity_splash.class), 20000);
        // The deadline is fixed once, so the looper idles until one more second of uptime has
        // passed, capped at 10000.
        long shown = SystemClock.uptimeMillis() + 1000;
        AppRunner.idleUntil(() -> SystemClock.uptimeMillis() > shown, 10000);
        return main;
    }

    static void waitPopup(String text) {
        AppRunner.idleUntil(() -> String.join(" | ", popupText()).contains(text), 5000);
    }

    static Activity login(String user, String pass) {
        Activity login = AppRunner.launch(activity_login.class);
        type(login, R.id.EditTxtUser_ActLogin, user);
        type(login, R.id.EditTxtPass_ActLogin, pass);
        login.findViewById(R.id.BtnLogin_ActLogin).performClick();
        return login;
    }

    /**
     * Compares whole log entries, so it shows whether a given peofile request was sent at all.
     */
    boolean sent(String f) {
        return app.server.requestLog().contains("peofile/" + f);
    }

    @Test
    public void loginFromDrawerSavesCredentialsAndShowsProfile() {
        Activity main = main();
        main.findViewById(R.id.DrMenu_RelLogin).performClick();
        Activity login = AppRunner.follow(main, 3000);
        type(login, R.id.EditTxtUser_ActLogin, USER);
        type(login, R.id.EditTxtPass_ActLogin, "1234");
        login.findViewById(R.id.BtnLogin_ActLogin).performClick();
        // A finished login screen means the reply was handled; the drawer of the same main
        // activity is then checked for the new state.
        AppRunner.idleUntil(login::isFinishing, 5000);

        assertEquals(USER, AppRunner.prefs().getString("username", ""));
        assertEquals(app.server.token(USER), AppRunner.prefs().getString("t", ""));
        assertFalse(AppRunner.prefs().contains("pass")); // the password is not kept
        assertEquals("کاربر موبایل (" + USER + ")", text(main, R.id.DrMenu_TxtName));
        assertEquals("فاقد اشتراک", text(main, R.id.DrMenu_TxtTimeAcc));
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelLogin).getVisibility());
    }

    @Test
    public void loginRefusesEmptyPasswordAndWrongPassword() {
        // An empty password is refused before any request, so the toast is immediate and no login
        // entry is logged.
        Activity login = login(USER, "");
        assertEquals("لطفا تمام بخش را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("login"));

        type(login, R.id.EditTxtPass_ActLogin, "9999");
        login.findViewById(R.id.BtnLogin_ActLogin).performClick();
        waitPopup("نام کاربری یا رمز عبور اشتباه است");
        assertFalse(login.isFinishing());
        // A refused login leaves loginState at F and stores no token.
        assertEquals("F", AppConfig.loginState);
        assertFalse(AppRunner.prefs().contains("t"));
    }

    @Test
    public void savedCredentialsLogInAtNextStart() {
        // Credentials are written before the splash starts, so it reads them and the config reply
        // logs the user in.
        AppRunner.prefs().edit().putString("username", USER).putString("t", app.server.token(USER)).commit();
        Activity main = main();
        assertEquals("T", AppConfig.loginState);
        assertEquals("کاربر موبایل (" + USER + ")", text(main, R.id.DrMenu_TxtName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
    }

    @Test
    public void inactiveLoginOffersActivationThatResendsAndChecksTheCode() {
        Activity login = login(INACTIVE, "1234");
        waitPopup("فعال نشده است");
        // The popup's OK button leads to the activation screen, which reports that a new code was
        // sent.
        popup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        Activity encode = AppRunner.follow(login, 3000);
        AppRunner.idleUntil(() -> text(encode, R.id.TxtMsg_FrEncode).equals("کد فعال سازی جدید ارسال شد"), 5000);
        assertFalse(encode.isFinishing()); // the new code can be entered
        // 12345 is used below as a code known to be wrong, so it must differ from the server's
        // current code.
        assertNotEquals("12345", app.server.activationCode(INACTIVE));

        encode.findViewById(R.id.BtnLogin_FrEncode).performClick();
        assertEquals("لطفا کد فعال سازی را وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(encode, R.id.EditTxtUser_FrEncode, "12345");
        encode.findViewById(R.id.BtnLogin_FrEncode).performClick();
        waitPopup("کد فعال سازی صحیح نیست");
        // The dialog must already be dismissed after a wrong-code reply, just as after the right
        // one below.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertFalse(encode.isFinishing());
        assertEquals("F", AppConfig.loginState);

        type(encode, R.id.EditTxtUser_FrEncode, app.server.activationCode(INACTIVE));
        encode.findViewById(R.id.BtnLogin_FrEncode).performClick();
        AppRunner.idleUntil(encode::isFinishing, 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("T", AppConfig.loginState);
        assertEquals(app.server.token(INACTIVE), AppRunner.prefs().getString("t", ""));
        assertFalse(AppConfig.userId.isEmpty());
        // Activation logs the user in but does not pay for anything.
        assertFalse(app.server.isPaid(INACTIVE));
    }

    @Test
    public void signupCreatesTheUserAndLeadsToActivation() {
        Activity main = main();
        main.findViewById(R.id.DrMenu_RelRegister).performClick();
        Activity signup = AppRunner.follow(main, 3000);
        type(signup, R.id.EditTxtUser_ActSignup, "09190000000");
        type(signup, R.id.EditTxtPass_ActSignup, "abc123");
        // The name field is still empty, so the click is refused locally and no signup request is
        // logged.
        signup.findViewById(R.id.BtnSignup_ActSignup).performClick();
        assertEquals("لطفا تمام بخش ها را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("signup"));

        type(signup, R.id.EditTxtName_ActSignup, "علی");
        signup.findViewById(R.id.BtnSignup_ActSignup).performClick();
        // The next screen comes from signup's own success path, which starts activity_encode and
        // finishes signup.
        Activity encode = AppRunner.follow(signup, 5000);
        assertTrue(encode instanceof activity_encode);
        assertEquals("کد فعال سازی به شماره 09190000000 ارسال گردید", text(encode, R.id.TxtMsg_FrEncode));
        type(encode, R.id.EditTxtUser_FrEncode, app.server.activationCode("09190000000"));
        encode.findViewById(R.id.BtnLogin_FrEncode).performClick();
        AppRunner.idleUntil(encode::isFinishing, 5000);
        // The drawer of the original main activity shows the signup name together with the number.
        assertEquals("علی (09190000000)", text(main, R.id.DrMenu_TxtName));
        assertEquals("09190000000", AppRunner.prefs().getString("username", ""));
        assertFalse(AppRunner.prefs().contains("pass")); // signup's password is not kept
    }

    @Test
    public void forgottenPasswordSetsANewOneAfterTheCode() {
        Activity login = AppRunner.launch(activity_login.class);
        login.findViewById(R.id.TxtForgetPass_FrLoginFrg1).performClick();
        Activity forget = AppRunner.follow(login, 3000);
        type(forget, R.id.EditTxtUser_ActForgetPassword, "09150000000"); // no such user
        forget.findViewById(R.id.BtnLogin_ActForgetPassword).performClick();
        AppRunner.idleUntil(() -> "user not found".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After an unknown number the button stays enabled for another attempt.
        assertTrue(forget.findViewById(R.id.BtnLogin_ActForgetPassword).isEnabled());
        type(forget, R.id.EditTxtUser_ActForgetPassword, USER);
        forget.findViewById(R.id.BtnLogin_ActForgetPassword).performClick();
        AppRunner.idleUntil(() -> forget.findViewById(R.id.LinCode_ActForgetPassword).getVisibility() == View.VISIBLE, 5000);

        type(forget, R.id.EditTxtCode_ActForgetPassword, "00000");
        forget.findViewById(R.id.BtnLogin_ActForgetPassword).performClick();
        AppRunner.idleUntil(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A wrong code keeps the code section visible and does not move on.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.LinCode_ActForgetPassword).getVisibility());

        type(forget, R.id.EditTxtCode_ActForgetPassword, app.server.passwordResetCode(USER));
        forget.findViewById(R.id.BtnLogin_ActForgetPassword).performClick();
        AppRunner.idleUntil(() -> forget.findViewById(R.id.LinPass_ActForgetPassword).getVisibility() == View.VISIBLE, 5000);
        type(forget, R.id.EditTxtPass_ActForgetPassword, "12345");
        forget.findViewById(R.id.BtnLogin_ActForgetPassword).performClick();
        // Five characters is one short of the six-character minimum, so this is refused locally.
        assertEquals("رمز ورود جدید باید حداقل 6 رقم باشد", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.EditTxtPass_ActForgetPassword, "newpass1");
        forget.findViewById(R.id.BtnLogin_ActForgetPassword).performClick();
        Activity again = AppRunner.follow(forget, 5000);
        assertTrue(again instanceof activity_login);

        // The old password 1234 must now fail and the new one succeed.
        login(USER, "1234");
        waitPopup("نام کاربری یا رمز عبور اشتباه است");
        Activity fresh = login(USER, "newpass1");
        AppRunner.idleUntil(fresh::isFinishing, 5000);
        assertEquals("T", AppConfig.loginState);
    }

    @Test
    public void aVpnThatStopsTheRequestLeavesLoginAndForgottenPasswordUsable() {
        Activity forget = AppRunner.launch(activity_forgetpass.class);
        type(forget, R.id.EditTxtUser_ActForgetPassword, USER);
        forget.findViewById(R.id.BtnLogin_ActForgetPassword).performClick();
        AppRunner.idleUntil(() -> forget.findViewById(R.id.LinCode_ActForgetPassword).getVisibility() == View.VISIBLE, 5000);
        // Lets 131 seconds of queued main-thread work run before the VPN is switched on and the
        // resend is pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(131));
        AppRunner.vpn(true);
        forget.findViewById(R.id.BtnNoGetSms_ActForgetPassword).performClick(); // resend
        // With a VPN up neither the resend nor the submit shows a progress dialog, and the button
        // stays usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        forget.findViewById(R.id.BtnLogin_ActForgetPassword).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(forget.findViewById(R.id.BtnLogin_ActForgetPassword).isEnabled());

        login(USER, "1234");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one change_pass request, the one sent before the VPN came on, and login sent
        // none.
        assertEquals(1, Collections.frequency(app.server.requestLog(), "peofile/change_pass"));
        assertFalse(sent("login"));
    }


    @Test
    public void freeAccountIsRequestedOnlyFromAPaidAccount() {
        Activity main = main();
        // login() returns the login activity, and waiting for it to finish confirms the reply was
        // applied.
        AppRunner.idleUntil(login(USER, "1234")::isFinishing, 5000);
        main.findViewById(R.id.RelGetFreeAcc_Frg3).performClick();
        waitPopup("ابتدا اشتراک تهیه نمایید");
        // An unpaid account gets only the popup: no activity starts and no free_acc request goes
        // out.
        assertNull(next(main));
        assertFalse(sent("free_acc"));

        app.server.markPaid(USER);
        // This login runs after markPaid, so the account data it brings back is the paid one
        // before the second click.
        AppRunner.idleUntil(login(USER, "1234")::isFinishing, 5000);
        main.findViewById(R.id.RelGetFreeAcc_Frg3).performClick();
        Activity free = AppRunner.follow(main, 3000);
        // The message comes from the free_acc reply, which shows the request reached the server.
        AppRunner.idleUntil(() -> text(free, R.id.TxtMsg_ActGetFreeAcc).contains("درخواست اشتراک رایگان شما ثبت شد"), 5000);
    }

    @Test
    public void priceListOpensThePurchasePageAndLeavesTheAccountUnpaid() {
        Activity list = AppRunner.launch(activity_account_list.class);
        AppRunner.idleUntil(() -> text(list, R.id.Txt1_ActAccountList).equals("خرید اشتراک یک ماه (۵۰,۰۰۰) تومان"), 5000);
        list.findViewById(R.id.Rel3_ActAccountList).performClick();
        // Without a login the row only shows a toast and opens nothing.
        assertEquals("جهت خرید اشتراک ابتدا باید وارد شوید", ShadowToast.getTextOfLatestToast());
        assertNull(next(list));

        Activity main = main();
        AppRunner.idleUntil(login(USER, "1234")::isFinishing, 5000);
        main.findViewById(R.id.DrMenu_RelBuyAcc).performClick();
        Activity prices = AppRunner.follow(main, 3000);
        AppRunner.idleUntil(() -> text(prices, R.id.Txt3_ActAccountList).equals("خرید اشتراک شش ماه (۲۵۰,۰۰۰) تومان"), 5000);
        prices.findViewById(R.id.Rel3_ActAccountList).performClick();
        Intent browser = next(prices);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The purchase page address carries the user id and the row number, 3 for the third row.
        assertEquals(app.server.baseUrl() + "/pay/request.php?id=" + AppConfig.userId + "&post=3", browser.getDataString());
        assertFalse(AppConfig.userId.isEmpty());
        // Opening the page does not mark the account paid.
        assertFalse(app.server.isPaid(USER));
    }

    @Test
    public void refreshAccountShowsTheNewSubscriptionInTheDrawer() {
        Activity main = main();
        AppRunner.idleUntil(login(USER, "1234")::isFinishing, 5000);
        assertEquals("فاقد اشتراک", text(main, R.id.DrMenu_TxtTimeAcc));
        app.server.markPaid(USER);
        // Refresh reads the account from the server again, so the drawer switches to the
        // subscription date line and accountState becomes T.
        main.findViewById(R.id.DrMenu_RelRefreshAcc).performClick();
        AppRunner.idleUntil(() -> text(main, R.id.DrMenu_TxtTimeAcc).startsWith("تاریخ اشتراک : "), 5000);
        assertEquals("T", AppConfig.accountState);
    }
}
