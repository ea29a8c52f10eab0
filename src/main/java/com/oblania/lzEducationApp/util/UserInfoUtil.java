/*
 * Keeps the logged-in user and a few app flags on the device. The user is Java-serialized,
 * Base64-encoded and stored under "user" in the "base64" preferences file. The first-open flag,
 * the ad tag and the remember-password flag live in "SETTING_INFO". The methods ending in 1 keep a
 * second, separate copy under "userBean" in ACache. The two user stores never read each other, so
 * a bean saved with one set of methods is seen only through the matching getter and cleared only
 * by the matching clear method.
 */
package com.oblania.lzEducationApp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.oblania.lzEducationApp.bean.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserInfoUtil {
    /**
     * 保存对象
     *
     * @param mContext 上下文
     */
    public static void saveUserBean(Context mContext, UserBean userBean) {

        // UserBean must be serializable. Otherwise writeObject throws an IOException that is only
        // printed, and nothing is stored.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                "base64", Context.MODE_PRIVATE);
        // 创建字节输出流
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(userBean);
            // 将字节流编码成base64的字符串
            String personBase64 = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));

            SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
            editor.putString("user", personBase64);
            // commit() writes the file synchronously before it returns.
            editor.commit();//提交修改
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回本地用户信息bean
     */
    public static UserBean getUserBean(Context mContext) {
        UserBean person;
        // If nothing was saved, the stored string is empty, decoding yields no bytes and reading
        // the stream header fails. That failure, or any other error, returns a new UserBean
        // instead of throwing.
        try {
            SharedPreferences mSharedPreferences = mContext
                    .getSharedPreferences("base64", Context.MODE_PRIVATE);
            // 第二个参数为默认值
            String personBase64 = mSharedPreferences.getString("user", "");
            // 读取字节
            byte[] base64 = Base64.decode(personBase64, Base64.DEFAULT);

            // 封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            // 再次封装
            ObjectInputStream bis = new ObjectInputStream(bais);
            // 读取对象
            person = (UserBean) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            person = new UserBean();
        }
        return person;
    }
    /**
     * 取出 是否第一次打开的标识
     */
    public static boolean getOpenTag(Context context) {
        // Mode 0 is the same as MODE_PRIVATE; the flag reads false until rememberOpenTag stores a
        // value.
        SharedPreferences setting = context.getSharedPreferences("SETTING_INFO",
                0);
        return setting.getBoolean("OPENTAG", false);
    }

    /**
     * 记住是否第一次打开的标识信息
     */
    public static void rememberOpenTag(Context context, boolean pwdTag) {
        SharedPreferences setting = context.getSharedPreferences("SETTING_INFO",
                0);
        setting.edit().putBoolean("OPENTAG", pwdTag).commit();
    }
    /**
     * 取出广告版本信息
     */
    public static String getAdvTag(Context context) {
        SharedPreferences setting = context.getSharedPreferences("SETTING_INFO",
                0);
        // Returns an empty string until rememberAdvTag has stored a value.
        return setting.getString("ADVTAG", "");
    }

    /**
     * 记住最新广告版本的标识信息
     */
    public static void rememberAdvTag(Context context, String url) {
        SharedPreferences setting = context.getSharedPreferences("SETTING_INFO",
                0);
        setting.edit().putString("ADVTAG", url).commit();
    }
    /**
     * 清除本地保存个人信息
     */
    public static void clearUserBean(Context mContext) {
        try {
            SharedPreferences mSharedPreferences = mContext
                    .getSharedPreferences("base64", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // clear() removes every key in the "base64" file, not only "user", and it leaves the
            // ACache copy in place.
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记住密码设置
     */
    public static void rememberPwd(Context context, Boolean remPwd) {
        SharedPreferences setting = context.getSharedPreferences("SETTING_INFO",
                0);
        // putBoolean takes a primitive, so a null remPwd would throw when it is unboxed.
        setting.edit().putBoolean("REMPWD", remPwd).commit();
    }

    /**
     * 取出密码设置
     */
    public static Boolean getPwdTag(Context context) {
        Boolean tag = false;
        SharedPreferences setting = context.getSharedPreferences("SETTING_INFO",
                0);
        return setting.getBoolean("REMPWD", false);
    }


    //------------------------------------------采用ACACHE方式------------------------------------------
    /**
     * 保存对象
     *
     * @param mContext 上下文
     */
    public static void saveUserBean1(Context mContext, UserBean userBean) {
        ACache.get(mContext).put("userBean", userBean);
    }

    /**
     * 返回本地用户信息bean
     */
    public static UserBean getUserBean1(Context mContext) {
        // Reads only the ACache copy, so a bean saved with saveUserBean is not seen here.
        UserBean usr = (UserBean) ACache.get(mContext).getAsObject("userBean");
        return usr;
    }

    /**
     * 清除本地保存个人信息
     */
    public void clearUserBean1(Context mContext) {
        // Unlike the rest of the class this is an instance method, so callers need a UserInfoUtil
        // object. It removes only the ACache entry.
        ACache.get(mContext).remove("userBean");
    }
    //------------------------------------------采用ACACHE方式------------------------------------------
}
