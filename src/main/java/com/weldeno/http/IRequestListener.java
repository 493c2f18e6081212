package com.weldeno.http;

/**
 * Result of a request: the converted data, or a code with its message.
 */
public interface IRequestListener<T> {
    void success(T data);

    void failed(int code, String msg);
}
