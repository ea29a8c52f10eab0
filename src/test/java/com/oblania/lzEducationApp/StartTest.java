/*
 * Runs the app's start through the launcher as a user would. A first run goes from LoadActivity to
 * StartGuideActivity, and tapping the last guide page's image opens LoginActivity and sets the
 * open tag. A later run, with the tag already set, waits on the splash for at least three seconds
 * before log-in. Leaving the splash with back opens nothing. AppStart's run reuses lastPageImage
 * to leave the guide.
 */
package com.oblania.lzEducationApp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.oblania.lzEducationApp.activity.LoadActivity;
import com.oblania.lzEducationApp.activity.LoginActivity;
import com.oblania.lzEducationApp.activity.StartGuideActivity;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start, through App and LoadActivity as the manifest declares them. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheGuidePagesThenLogIn() {
        Activity load = Screens.launch();
        assertTrue(load instanceof LoadActivity);
        Activity guide = Screens.next(2000);
        assertTrue(guide instanceof StartGuideActivity);
        ViewPager pager = guide.findViewById(R.id.gviewpager);
        // Moves to the last page and idles so the pager holds that page's view; lastPageImage
        // searches only the pager's current children.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Screens.idle(100);
        lastPageImage(pager).performClick();
        assertTrue(Screens.next(2000) instanceof LoginActivity);
        assertTrue(UserInfoUtil.getOpenTag(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void laterRunShowsTheSplashThenLogInAfterThreeSeconds() {
        // Setting the tag beforehand makes this launch a later run, so the guide is skipped.
        UserInfoUtil.rememberOpenTag(RuntimeEnvironment.getApplication(), true);
        long start = System.currentTimeMillis();
        assertTrue(Screens.launch() instanceof LoadActivity);
        assertTrue(Screens.next(10000) instanceof LoginActivity);
        // The real elapsed time is a fair check because Screens.next advances the fake clock only
        // in step with the real one.
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }

    @Test
    public void backDuringTheSplashOpensNoLogIn() {
        UserInfoUtil.rememberOpenTag(RuntimeEnvironment.getApplication(), true);
        // Built with a controller rather than launched, so the test can pause, stop and destroy
        // the splash itself; the 4000 ms wait then outlasts its three-second delay.
        ActivityController<LoadActivity> splash = Robolectric.buildActivity(LoadActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        assertNull(Screens.next(4000));
    }

    /** The last guide page is the one whose image opens log-in. */
    static View lastPageImage(ViewPager pager) {
        // Only the page whose img has a click listener counts as the last one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View img = pager.getChildAt(i).findViewById(R.id.img);
            if (img.hasOnClickListeners()) return img;
        }
        throw new AssertionError("no last guide page");
    }
}
