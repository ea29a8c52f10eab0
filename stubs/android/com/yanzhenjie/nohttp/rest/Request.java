/* Stand-in for NoHttp's rest.Request (see NoHttp.java). */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class Request<T> extends BasicRequest {

    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    public void add(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) addParam(e.getKey(), e.getValue());
    }

    public void add(String key, File file) {
        addParam(key, new FileBinary(file));
    }

    public void add(String key, List<Binary> binaries) {
        for (Binary b : binaries) addParam(key, b);
    }

    protected abstract T parse(byte[] body);
}
