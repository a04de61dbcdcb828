// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): holds the request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
