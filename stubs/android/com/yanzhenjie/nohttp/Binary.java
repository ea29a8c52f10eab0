/* Stand-in for NoHttp's Binary (see NoHttp.java): a file part of a multipart form. */
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.OutputStream;

public interface Binary {

    String getFileName();

    void writeTo(OutputStream out) throws IOException;
}
