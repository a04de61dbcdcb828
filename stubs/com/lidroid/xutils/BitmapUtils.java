// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): loads images from URLs or files into views.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * display(view, url) shows the loading image, then loads the bitmap off the main thread (memory
 * cache, else disk cache, else the network; a local path or file:// URL is read directly) and
 * sets it on the view if the view still waits for that url. Failures show the failed image.
 */
public class BitmapUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "BitmapUtils");
                t.setDaemon(true);
                return t;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        EXECUTOR = pool;
    }

    private final Context context;
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The url each view is waiting for; only touched on the main thread. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();

    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private Animation loadAnimation;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        this.memoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDefaultImageLoadAnimation(Animation animation) {
        this.loadAnimation = animation;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    /** Call on the main thread. The placeholders configured at the time of the call are used. */
    public <T extends View> void display(final T container, final String url) {
        final int failedImage = loadFailedImage;
        if (url == null || url.length() == 0) {
            pending.remove(container);
            setResource(container, failedImage);
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            pending.remove(container);
            setBitmap(container, cached);
            return;
        }
        pending.put(container, url);
        setResource(container, loadingImage);
        final Bitmap.Config config = bitmapConfig;
        final int maxWidth = targetSize(container.getWidth(), true);
        final int maxHeight = targetSize(container.getHeight(), false);
        EXECUTOR.execute(new Runnable() {
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = load(url, config, maxWidth, maxHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap bitmap = loaded;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (bitmap != null) {
                            memoryCache.put(url, bitmap);
                        }
                        if (!url.equals(pending.get(container))) {
                            return; // the view has since been given another url
                        }
                        pending.remove(container);
                        if (bitmap == null) {
                            setResource(container, failedImage);
                        } else {
                            setBitmap(container, bitmap);
                            if (loadAnimation != null) {
                                container.startAnimation(loadAnimation);
                            }
                        }
                    }
                });
            }
        });
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /**
     * This stub deletes the cache files at once on the calling thread, while xUtils 2 hands cache
     * clearing to a background task.
     */
    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    private Bitmap load(String url, Bitmap.Config config, int maxWidth, int maxHeight) throws IOException {
        File file;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            file = new File(diskCacheDir, md5(url));
            if (!file.isFile()) {
                fetch(url, file);
            }
        } else {
            file = new File(url.startsWith("file://") ? url.substring(7) : url);
        }
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Downloads url into the disk cache (through a temporary file, so a broken download leaves nothing). */
    private void fetch(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            diskCacheDir.mkdirs();
            File tmp = new File(diskCacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } finally {
            conn.disconnect();
        }
    }

    private int targetSize(int viewSize, boolean width) {
        if (viewSize > 0) {
            return viewSize;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(1, width ? dm.widthPixels : dm.heightPixels);
    }

    private void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static void setResource(View view, int resId) {
        if (resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
