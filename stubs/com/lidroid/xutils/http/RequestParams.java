// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): form fields and files of a request body.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** One body part: name, value (a String or a File) and the MIME type of a file (may be null). */
    static final class Part {
        final String name;
        final Object value;
        final String mimeType;

        Part(String name, Object value, String mimeType) {
            this.name = name;
            this.value = value;
            this.mimeType = mimeType;
        }
    }

    final List<Part> parts = new ArrayList<Part>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        parts.add(new Part(name, value, null));
    }

    public void addBodyParameter(String name, File file) {
        parts.add(new Part(name, file, null));
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        parts.add(new Part(name, file, mimeType));
    }

    boolean hasFiles() {
        for (Part part : parts) {
            if (part.value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
