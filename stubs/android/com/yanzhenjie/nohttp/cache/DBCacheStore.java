/* Stand-in for NoHttp's cache.DBCacheStore (see NoHttp.java): the app turns it off, so it stores nothing. */
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore implements CacheStore<Object> {

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}
