// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): the result of a finished request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    /** The body as a String for send, the target File for download. */
    public final T result;
    public final int statusCode;

    ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
