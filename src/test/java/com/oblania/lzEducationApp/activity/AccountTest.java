/*
 * Runs the account flows through the app's screens against the replacement server: sign-up,
 * refused sign-up, form and saved-user log-in, wrong password, password reset, a log-in on another
 * device and an IM kick. Each test takes a fresh phone from newPhone and often creates its user
 * directly with register. It then types and clicks with Screens and checks the latest toast, the
 * next started activity, the user UserInfoUtil saved, and sometimes the server's store.
 */
package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongCloudStandIn;

/** Sign-up, log-in, password reset and forced log-out, through the screens against the replacement server. */
public class AccountTest extends AppTest {

    /**
     * The application context, used for string resources and for the user the app saved.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Checks only the most recent toast, so an earlier one with the same text does not count; with
     * no toast at all it is false.
     */
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens log-in directly, skipping the splash and the guide.
     */
    private Activity loginScreen() {
        return Screens.start(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void registerOpensTheMainScreenAsTheNewUser() {
        String phone = newPhone();
        Activity login = loginScreen();
        Screens.click(login, R.id.head_right);
        Activity regist = Screens.next(2000);
        assertTrue(regist instanceof RegistActivity);
        registerOn(regist, phone);

        assertTrue(Screens.next(5000) instanceof MainActivity);
        UserBean saved = UserInfoUtil.getUserBean(app);
        assertEquals(phone, saved.phone);
        // The store's maps are read while holding its monitor, since the server answers requests
        // on threads other than this one.
        synchronized (server.store()) {
            // The token the app saved must be a live session on the server, and its uid must
            // belong to a user with this phone.
            assertTrue(server.store().sessions.containsKey(saved.token));
            assertEquals(phone, server.store().users.get(saved.uid).phone);
        }
    }

    @Test
    public void registerRefusesAWrongCodeAndAUsedPhone() {
        String used = newPhone();
        // Registered beforehand, so asking for a register code for this phone fails.
        register(used, "secret1");
        Activity regist = Screens.start(new android.content.Intent(app, RegistActivity.class));
        Screens.type(regist, R.id.regist_activity_phone, used);
        Screens.click(regist, R.id.regist_activity_get_code);
        assertTrue(Screens.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        // The expected message comes from repeating the same request, not from a fixed string, so
        // the toast must match what the server answers.
        assertEquals(api("Index/sendPhoneCode", "phone", used, "type", "register").get("msg").getAsString(),
                ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        api("Index/sendPhoneCode", "phone", phone, "type", "register");
        Screens.type(regist, R.id.regist_activity_phone, phone);
        // Picks a code that differs from the one sent: 111111 if the server sent 000000, else
        // 000000.
        Screens.type(regist, R.id.regist_activity_yzm, "000000".equals(server.smsCode(phone, "register")) ? "111111" : "000000");
        Screens.type(regist, R.id.regist_activity_pwd, "secret1");
        // Cleared so the toast from the used phone cannot satisfy the wait below.
        ShadowToast.reset();
        Screens.click(regist, R.id.regist_activity_submit);
        assertTrue(Screens.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码"));
        assertNull(Screens.next(500));
        synchronized (server.store()) {
            assertTrue(server.store().users.values().stream().noneMatch(u -> u.phone.equals(phone)));
        }
    }

    @Test
    public void logInWithTheFormThenASavedUserGoesStraightOn() {
        String phone = newPhone();
        register(phone, "secret1");
        Activity login = loginScreen();
        Screens.type(login, R.id.login_activity_phone, phone);
        Screens.type(login, R.id.login_activity_pwd, "secret1");
        Screens.click(login, R.id.login_activity_submit);
        assertTrue(Screens.next(5000) instanceof MainActivity);
        assertEquals(phone, UserInfoUtil.getUserBean(app).phone);

        // With a user saved, LoginActivity finishes as it starts and goes straight on to
        // MainActivity.
        assertTrue(Screens.start(new android.content.Intent(app, LoginActivity.class)).isFinishing());
        assertTrue(Screens.next(1000) instanceof MainActivity);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefusedByTheScreen() {
        String phone = newPhone();
        register(phone, "secret1");
        Activity login = loginScreen();
        // With the fields empty, the screen refuses at once, so no wait is needed for the toast.
        Screens.click(login, R.id.login_activity_submit);
        assertTrue(toasted(app.getString(R.string.phone_null)));

        Screens.type(login, R.id.login_activity_phone, phone);
        Screens.type(login, R.id.login_activity_pwd, "wrong-pass");
        Screens.click(login, R.id.login_activity_submit);
        // Sending the same wrong password straight to the API yields the message the screen is
        // expected to show.
        String expected = api("Index/phoneLogin", "phone", phone, "password", "wrong-pass").get("msg").getAsString();
        assertTrue(Screens.idleUntil(() -> toasted(expected), 5000));
        assertNull(Screens.next(300));
        assertEquals("", UserInfoUtil.getUserBean(app).token);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOneOnly() {
        String phone = newPhone();
        register(phone, "secret1");
        Activity login = loginScreen();
        Screens.click(login, R.id.login_activity_forget_pwd);
        Activity forget = Screens.next(2000);
        assertTrue(forget instanceof ForgetPwdActivity);
        Screens.type(forget, R.id.forget_pwd_activity_phone, phone);
        Screens.click(forget, R.id.forget_pwd_activity_get_code);
        // Password reset codes are logged under the type find_pwd, not register.
        assertTrue(Screens.idleUntil(() -> server.smsCode(phone, "find_pwd") != null, 5000));
        Screens.type(forget, R.id.forget_pwd_activity_yzm, server.smsCode(phone, "find_pwd"));
        Screens.type(forget, R.id.forget_pwd_activity_pwd, "newpass2");
        Screens.click(forget, R.id.forget_pwd_activity_submit);
        assertTrue(Screens.idleUntil(forget::isFinishing, 5000));
        // Log-in's fields were never typed, and empty fields are refused, so the submit below can
        // only succeed if this result filled them in.
        Screens.deliverResult(forget, login);

        // The old password is now refused, with code -2.
        assertEquals("-2", api("Index/phoneLogin", "phone", phone, "password", "secret1").get("code").getAsString());
        Screens.click(login, R.id.login_activity_submit);
        assertTrue(Screens.next(5000) instanceof MainActivity);
    }

    @Test
    public void logInOnAnotherDeviceEndsThisSession() {
        String phone = newPhone();
        register(phone, "secret1");
        Activity login = loginScreen();
        Screens.type(login, R.id.login_activity_phone, phone);
        Screens.type(login, R.id.login_activity_pwd, "secret1");
        Screens.click(login, R.id.login_activity_submit);
        Activity main = Screens.next(5000);
        // Gives the main screen time to finish what it sends on opening.
        Screens.idle(500);

        // A log-in with a different device_id ends this device's session on the server.
        api("Index/phoneLogin", "phone", phone, "password", "secret1", "device_id", "another-phone");

        main.finish();
        // A fresh main screen then meets the ended session: the app shows remote_login and clears
        // the saved token.
        Screens.start(new android.content.Intent(app, MainActivity.class));
        assertTrue(Screens.idleUntil(() -> toasted(app.getString(R.string.remote_login)), 5000));
        assertEquals("", UserInfoUtil.getUserBean(app).token);
    }

    @Test
    public void imLogInElsewhereOpensTheExitScreenWhichLeadsBackToLogIn() {
        UserBean user = new UserBean();
        // Any non-empty token makes the app treat the user as logged in before the IM kick
        // arrives.
        user.token = "t";
        UserInfoUtil.saveUserBean(app, user);
        RongCloudStandIn.kickedOffline();
        Activity exit = Screens.next(2000);
        assertTrue(exit instanceof ExitActivity);
        // Leaving through the exit screen clears the saved token and opens log-in.
        Screens.click(exit, R.id.exit_login);
        Activity login = Screens.next(2000);
        assertTrue(login instanceof LoginActivity);
        assertEquals("", UserInfoUtil.getUserBean(app).token);
    }
}
