/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed request. The
 * cause, when there is one, is the I/O error that ended it.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
