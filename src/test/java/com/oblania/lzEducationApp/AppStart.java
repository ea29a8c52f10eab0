package com.oblania.lzEducationApp;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's run (see README; not one of the tests): the app from its launcher against the replacement
 * server the setting "lzEducationApp.server" names, going on as a user would, printing each screen it reaches and
 * saving a PNG of the last one to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private Activity show(Activity activity) {
        if (activity == null) throw new IllegalStateException("the app opened no further screen");
        System.out.println(Screens.describe(activity));
        return activity;
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("lzEducationApp.server") == null)
            throw new IllegalStateException("start the replacement server and pass -DlzEducationApp.server=<its base URL>");
        show(Screens.launch());
        Activity guide = show(Screens.next(3000));
        ViewPager pager = guide.findViewById(R.id.gviewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Screens.idle(200);
        StartTest.lastPageImage(pager).performClick();
        show(Screens.next(3000));

        System.out.println("-- started again (a later run)");
        show(Screens.launch());
        Screens.idle(1500);
        Activity last = show(Screens.next(5000));
        Screens.idle(500);
        Screens.savePng(last, new File("target/start-screen.png"));
    }
}
