// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): the error handed to onFailure.
package com.lidroid.xutils.exception;

import java.io.IOException;

/** An IOException, so that callers which declare only IOException around sendSync (SyncManager) compile. */
public class HttpException extends IOException {
    private static final long serialVersionUID = 1L;

    public HttpException(int exceptionCode, String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
