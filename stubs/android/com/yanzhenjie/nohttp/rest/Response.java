/* Stand-in for NoHttp's rest.Response (see NoHttp.java): the parsed body, or null when the request failed. */
package com.yanzhenjie.nohttp.rest;

public interface Response<T> {

    T get();
}
