package com.oblania.lzEducationApp;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command's run (see README; not one of the tests): the app from its launcher against the replacement
 * server the setting "lzEducationApp.server" names, going on as a user would, printing each screen it reaches and
 * saving a PNG of the last one to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Screens.next returns null when nothing starts in time, so a stalled start fails here with a
     * clear message instead of a NullPointerException further on.
     */
    private Activity show(Activity activity) {
        if (activity == null) throw new IllegalStateException("the app opened no further screen");
        System.out.println(Screens.describe(activity));
        return activity;
    }

    @Test
    public void run() throws Exception {
        // The app reads this setting when it starts, so without it the run would reach no server
        // at all.
        if (System.getProperty("lzEducationApp.server") == null)
            throw new IllegalStateException("start the replacement server and pass -DlzEducationApp.server=<its base URL>");
        show(Screens.launch());
        Activity guide = show(Screens.next(3000));
        ViewPager pager = guide.findViewById(R.id.gviewpager);
        // ViewPager keeps only the pages near the current one as children, so it moves to the last
        // page first; only then can lastPageImage find that page's image.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Lets the pager lay out the page it was just moved to.
        Screens.idle(200);
        StartTest.lastPageImage(pager).performClick();
        show(Screens.next(3000));

        System.out.println("-- started again (a later run)");
        show(Screens.launch());
        // On this second launch the guide is skipped and the splash waits about three seconds
        // (StartTest checks at least 3000 ms), so 1500 ms here plus 5000 ms below covers it.
        Screens.idle(1500);
        Activity last = show(Screens.next(5000));
        String phone = System.getProperty("phone", ""), password = System.getProperty("password", "");
        // The flow logs in only when both phone and password are given; otherwise the log-in
        // screen stays last and is the one saved.
        if (!phone.isEmpty() && !password.isEmpty()) last = logIn(last, phone, password);
        Screens.idle(1500);
        // Only the main screen has this frame, so the tabs are opened only after a successful
        // log-in or registration.
        if (last.findViewById(R.id.main_activity_frag) != null) tabs(last);
        Screens.savePng(last, new File("target/start-screen.png"));
    }

    /** The main screen's tabs as the user opens them in turn: home (loaded by now), contacts (classes, then friends), mine. */
    private void tabs(Activity main) {
        System.out.println("-- " + ((android.widget.TextView) main.findViewById(R.id.main_activity_home_tab)).getText());
        show(main);
        for (int tab : new int[]{R.id.main_activity_contacts_tab, R.id.contacts_fragment_friend_tab, R.id.main_activity_mine_tab}) {
            Screens.click(main, tab);
            Screens.idle(1500);
            System.out.println("-- " + ((android.widget.TextView) main.findViewById(tab)).getText());
            show(main);
        }
    }

    /** Logs in on the log-in screen; a phone the server doesn't know is registered first, as a new user would. */
    private Activity logIn(Activity login, String phone, String password) throws Exception {
        Screens.type(login, R.id.login_activity_phone, phone);
        Screens.type(login, R.id.login_activity_pwd, password);
        Screens.click(login, R.id.login_activity_submit);
        Activity next = Screens.next(5000);
        if (next != null) return show(next);
        System.out.println("-- log-in refused: " + ShadowToast.getTextOfLatestToast() + "; registering");
        Screens.click(login, R.id.head_right);
        Activity regist = show(Screens.next(3000));
        Screens.type(regist, R.id.regist_activity_phone, phone);
        Screens.click(regist, R.id.regist_activity_get_code);
        String[] code = new String[1];
        // The code reaches the log only after the server handles get_code, so the log is polled
        // for up to 10 s. code[0] keeps the last value read.
        Screens.idleUntil(() -> (code[0] = smsCode(phone)) != null, 10000);
        Screens.type(regist, R.id.regist_activity_yzm, code[0]);
        Screens.type(regist, R.id.regist_activity_pwd, password);
        Screens.click(regist, R.id.regist_activity_submit);
        return show(Screens.next(5000));
    }

    /** The register code the server "sent" to the phone: it prints each SMS to its log. */
    private static String smsCode(String phone) {
        try {
            String found = null;
            // A later matching line replaces an earlier one, so the newest code wins. The code is
            // the last space-separated word: "[sms] 13900000001 register 123456" gives "123456".
            for (String line : Files.readAllLines(Paths.get(System.getProperty("sms.log", "target/server.log"))))
                if (line.startsWith("[sms] " + phone + " register ")) found = line.substring(line.lastIndexOf(' ') + 1);
            return found;
        } catch (IOException e) {
            // A log that is missing or unreadable counts as "no code yet", so the polling goes on
            // until it times out.
            return null;
        }
    }
}
