/*
 * Loads bitmaps for an ImageView from a local file path, or otherwise from the path passed as url,
 * and keeps decoded bitmaps in a soft-reference memory cache keyed by whichever path was used.
 * loadImage checks the cache on the calling thread, blanks the view on a miss, then decodes on a
 * new thread. The result is cached and handed to the listener through the handler. The view is set
 * directly only on a cache hit; after a background load the bitmap reaches the caller only through
 * the listener.
 */
package com.callerix.cloudclassroom_xjgb.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache extends Activity {

    /**
     * Soft references let the runtime reclaim bitmaps under memory pressure, and a cleared
     * reference is treated as a miss. Reads and writes lock on this because loader threads write
     * to the map.
     */
    private HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * posted listener calls run there.
     */
    public Handler handler = new Handler();
    public final String logTag = getClass().getSimpleName();

    /**
     * Empty keys and null bitmaps, such as a failed decode, are skipped, so a failed load stays a
     * miss and is retried next time.
     */
    public synchronized void putCache(String key, Bitmap bitmap) {
        if(!TextUtils.isEmpty(key) && bitmap != null)
            memoryCache.put(key, new SoftReference<Bitmap>(bitmap));
    }

    public void loadImage(final ImageView imageView, final String filePath, final String url, final OnBitmapLoadedListener listener) {

        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(url))
            return;

        String key = null;
        final boolean useFile;
        final String key2;
        // filePath wins over url when both are given. key2 is a final copy for the anonymous
        // thread, because key is assigned more than once.
        if (!TextUtils.isEmpty(filePath)){
            key = filePath;
            useFile = true;
            key2 = key;
        }
        else if (!TextUtils.isEmpty(url)){
            key = url;
            useFile = false;
            key2 = key;
        }
        else{
            return;
        }
        // 如果有内存,则读内存中的缓存;
        SoftReference<Bitmap> ref;
        synchronized (this) {
            ref = memoryCache.get(key);
        }
        if (ref != null) {
            Bitmap cached = ref.get();
            if (cached != null) {
                if (listener != null)
                    listener.onBitmapLoaded(imageView, cached, url);
                imageView.setImageBitmap(cached);
                return;
            }
        }
        // 没有则先显示一张空图片
        imageView.setImageBitmap(null);

        new Thread() {
            Bitmap bitmap;
            @Override
            public void run() {
                try{
                    if(useFile){
                        // If decodeFile returns null, the url is tried next, but it is still read
                        // as a local file by decodeSampled.
                        bitmap = BitmapFactory.decodeFile(filePath);
                        if(bitmap == null){
                            bitmap = decodeSampled(url);
                        }
                    }
                    else{
                        bitmap = decodeSampled(url);
                    }
                }catch(Exception e){

                }

                // If decoding threw, bitmap is still null: nothing is cached and the listener
                // receives null.
                putCache(key2, bitmap);
                if (listener != null)
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onBitmapLoaded(imageView, bitmap, url);
                        }
                    });
            }
        }.start();
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes with a
     * power-of-two sample size.
     */
    public Bitmap decodeSampled(String filePath) throws IOException {
        BufferedInputStream bufferedInput = new BufferedInputStream(new FileInputStream(new File(filePath)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bufferedInput, null, options);
        bufferedInput.close();

        // 计算缩放比例,使宽高都不超过256
        int sampledSize = 0;
        // Shifts until both sides fit in 256. For example, 1000x600 gives 500x300 at shift 1 and
        // 250x150 at shift 2, so inSampleSize is 4.
        while ((options.outWidth >> sampledSize) > 256 || (options.outHeight >> sampledSize) > 256) {
            sampledSize++;
        }
        // The first pass consumed and closed the stream, so the file is opened again for the real
        // decode.
        bufferedInput = new BufferedInputStream(new FileInputStream(new File(filePath)));
        options.inSampleSize = (int) Math.pow(2d, sampledSize);
        options.inJustDecodeBounds = false;

        try {
            return BitmapFactory.decodeStream(bufferedInput, null, options);
        } finally {
            bufferedInput.close();
        }
    }

    public interface OnBitmapLoadedListener {
        public void onBitmapLoaded(ImageView iv, Bitmap bitmap, Object... urls);
    }
}
