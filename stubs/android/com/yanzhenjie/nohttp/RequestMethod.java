/* Stand-in for NoHttp's RequestMethod (see NoHttp.java). */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
