/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the body of a
 * synchronous request, read as UTF-8 text.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseStream {

    private final InputStream in;

    public ResponseStream(InputStream in) {
        this.in = in;
    }

    public String readString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public void close() throws IOException {
        in.close();
    }
}
