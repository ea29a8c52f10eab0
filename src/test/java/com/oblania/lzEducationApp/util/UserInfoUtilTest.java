package com.oblania.lzEducationApp.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.oblania.lzEducationApp.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved user is read back from its stored form (nothing is kept in memory), and is gone once cleared. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoUtilTest {

    @Test
    public void savedUserIsReadBackUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        UserBean user = new UserBean();
        user.token = "tok";
        user.uid = "5";
        user.nickname = "李雷";
        user.pwd = "123456";
        UserInfoUtil.saveUserBean(context, user);

        UserBean read = UserInfoUtil.getUserBean(context);
        assertEquals("tok", read.token);
        assertEquals("李雷", read.nickname);
        assertEquals("123456", read.pwd);

        UserInfoUtil.clearUserBean(context);
        assertEquals("", UserInfoUtil.getUserBean(context).token);
    }
}
