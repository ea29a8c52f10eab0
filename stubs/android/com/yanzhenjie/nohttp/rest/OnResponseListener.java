/* Stand-in for NoHttp's rest.OnResponseListener (see NoHttp.java); every call comes on the main thread. */
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
