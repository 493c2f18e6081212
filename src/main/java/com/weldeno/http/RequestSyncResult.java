package com.weldeno.http;

/**
 * Result of a synchronous request.
 */
public class RequestSyncResult<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == HttpConsts.CODE_SUCCESS;
    }
}
