// Stand-in for JPush (cn.jpush.android.api), which no registry serves and whose push service can't be had
// here: nothing is registered or sent; the registration id is a random one made once on the phone.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_local";
    private static final String KEY_ID = "registration_id";

    /** No push service runs, so there is nothing to log. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
