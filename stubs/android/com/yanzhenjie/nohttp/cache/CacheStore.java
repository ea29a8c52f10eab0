/* Stand-in for NoHttp's cache.CacheStore (see NoHttp.java). */
package com.yanzhenjie.nohttp.cache;

public interface CacheStore<T> {
}
