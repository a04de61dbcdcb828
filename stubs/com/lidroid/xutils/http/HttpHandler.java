// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): one running or queued request.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs on the HttpUtils pool: sends the request, reads the body into a String or into the target
 * file, and posts onStart/onLoading/onSuccess/onFailure to the main looper. After cancel() no
 * further callback is delivered.
 */
public class HttpHandler<T> implements Runnable {

    private static final int TIMEOUT_MS = 15000;
    /**
     * Progress goes out at most every 300 ms here, and the callback cannot change that rate; in
     * xUtils 2 the rate comes from the RequestCallBack, which defaults to 1000 ms.
     */
    private static final long LOADING_RATE_MS = 300;
    private static Handler mainHandler;

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private volatile Future<?> future;
    private long lastLoadingTime;

    /** target is null for send (the body becomes a String), a file path for download. */
    public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
                       String target, boolean autoResume, boolean autoRename) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
    }

    public HttpHandler<T> execute(ExecutorService executor) {
        future = executor.submit(this);
        return this;
    }

    /** Stops the request whether it is running or still queued. */
    public void cancel() {
        // Once this flag is set, post drops every callback, so the request ends silently; xUtils 2
        // instead calls the callback's onCancelled after a cancel.
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            File file = target == null ? null : new File(target);
            long resumeFrom = 0;
            String range = null;
            if (file != null && autoResume && file.isFile() && file.length() > 0) {
                resumeFrom = file.length();
                range = "bytes=" + resumeFrom + "-";
            }
            // Each request is tried once here; xUtils 2 retries a failed request a few times
            // through its retry handler before it reports onFailure.
            conn = open(method, url, params, range, this);
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw statusException(conn, code);
            }
            long length = conn.getContentLengthLong();
            Object result;
            InputStream in = conn.getInputStream();
            try {
                if (file == null) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(in, body, 0, length);
                    result = new String(body.toByteArray(), charsetOf(conn.getContentType()));
                } else {
                    boolean append = resumeFrom > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                    if (!append) {
                        resumeFrom = 0; // no range support: the whole file comes again
                    }
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        copy(in, out, resumeFrom, length < 0 ? -1 : length + resumeFrom);
                    } finally {
                        out.close();
                    }
                    if (autoRename) {
                        file = renameByDisposition(file, conn.getHeaderField("Content-Disposition"));
                    }
                    result = file;
                }
            } finally {
                in.close();
            }
            @SuppressWarnings("unchecked")
            final ResponseInfo<T> info = new ResponseInfo<T>((T) result, code);
            post(new Runnable() {
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (Throwable e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            post(new Runnable() {
                public void run() {
                    callBack.onFailure(error, error.getMessage());
                }
            });
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Opens a connection, sends the request line, headers and body; the response is not read yet. */
    static HttpURLConnection open(HttpMethod method, String url, RequestParams params, String range,
                                  HttpHandler<?> handler) throws IOException {
        if (method == HttpMethod.GET && params != null && !params.parts.isEmpty()) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + new String(urlEncoded(params), "UTF-8");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (handler != null) {
            handler.connection = conn;
            if (handler.cancelled) {
                throw new IOException("cancelled");
            }
        }
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // This stub keeps no response cache; xUtils 2 caches GET results by default for a short
        // expiry and can answer a repeated GET from that cache.
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        if (method == HttpMethod.POST) {
            conn.setDoOutput(true);
            if (params != null && params.hasFiles()) {
                writeMultipart(conn, params, handler);
            } else {
                byte[] body = params == null ? new byte[0] : urlEncoded(params);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
        }
        return conn;
    }

    static HttpException statusException(HttpURLConnection conn, int code) throws IOException {
        String reason = conn.getResponseMessage();
        InputStream err = conn.getErrorStream();
        if (err != null) {
            err.close();
        }
        return new HttpException(code, reason != null ? reason : "HTTP " + code);
    }

    static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] urlEncoded(RequestParams params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (RequestParams.Part part : params.parts) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(part.name, "UTF-8")).append('=');
            if (part.value != null) {
                sb.append(URLEncoder.encode(part.value.toString(), "UTF-8"));
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params, HttpHandler<?> handler)
            throws IOException {
        String boundary = "----xu" + UUID.randomUUID().toString().replace("-", "");
        List<byte[]> heads = new ArrayList<byte[]>();
        long total = 0;
        for (RequestParams.Part part : params.parts) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.value instanceof File) {
                File f = (File) part.value;
                head.append("; filename=\"").append(f.getName()).append("\"\r\n");
                head.append("Content-Type: ")
                        .append(part.mimeType != null ? part.mimeType : "application/octet-stream").append("\r\n");
                head.append("Content-Transfer-Encoding: binary\r\n\r\n");
                total += f.length();
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
                if (part.value != null) {
                    head.append(part.value);
                }
            }
            byte[] bytes = head.toString().getBytes("UTF-8");
            heads.add(bytes);
            total += bytes.length + 2; // each part ends with CRLF
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        total += tail.length;
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        long sent = 0;
        byte[] crlf = {'\r', '\n'};
        byte[] buf = new byte[8192];
        for (int i = 0; i < heads.size(); i++) {
            out.write(heads.get(i));
            sent += heads.get(i).length;
            Object value = params.parts.get(i).value;
            if (value instanceof File) {
                InputStream in = new FileInputStream((File) value);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (handler != null && handler.cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buf, 0, n);
                        sent += n;
                        if (handler != null) {
                            handler.loading(total, sent, true, false);
                        }
                    }
                } finally {
                    in.close();
                }
            }
            out.write(crlf);
            sent += 2;
        }
        out.write(tail);
        out.close();
        if (handler != null) {
            handler.loading(total, total, true, true);
        }
    }

    private void copy(InputStream in, OutputStream out, long current, long total) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        loading(total, current, false, true);
        while ((n = in.read(buf)) != -1) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            out.write(buf, 0, n);
            current += n;
            loading(total, current, false, false);
        }
        loading(total, current, false, true);
    }

    private void loading(final long total, final long current, final boolean isUploading, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastLoadingTime < LOADING_RATE_MS) {
            return;
        }
        lastLoadingTime = now;
        post(new Runnable() {
            public void run() {
                callBack.onLoading(total, current, isUploading);
            }
        });
    }

    /** Renames the downloaded file after the server's file name, when it gives one and it is free. */
    private static File renameByDisposition(File file, String disposition) {
        if (disposition == null) {
            return file;
        }
        int i = disposition.toLowerCase().indexOf("filename=");
        if (i < 0) {
            return file;
        }
        String name = disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
        name = new File(name).getName();
        if (name.length() == 0) {
            return file;
        }
        File renamed = new File(file.getParentFile(), name);
        if (!renamed.exists() && file.renameTo(renamed)) {
            return renamed;
        }
        return file;
    }

    private void post(final Runnable r) {
        if (cancelled) {
            return;
        }
        mainHandler().post(new Runnable() {
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
