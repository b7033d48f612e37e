/*
 * Each into call shows the placeholder and tags the view with the URL. It then either fails at
 * once on an empty URL, takes a cached bitmap, or decodes the stream on a pool thread and posts
 * the result back to the main thread. The view tag guards recycled views: a result is applied only
 * while the view still carries its URL. The pool, the handler and the cache are static and shared
 * by every loader.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image URL (or file path) into an ImageView off the main thread: the placeholder meanwhile,
 * the error image when it cannot be had, cropped to a circle if asked.
 */
public class ImageLoader {
    /**
     * At most three downloads or file reads run at once; further loads wait in the queue.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(3);
    private static final Handler main = new Handler(Looper.getMainLooper());

    private String url;
    private int placeholder;
    private int error;
    private boolean circle;
    private boolean useCache;
    // decoded images of the loads that asked for the cache, by URL (and shape), up to 8 MB
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        // Measuring entries in bytes makes the 8 MB limit a byte budget rather than an entry
        // count.
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader placeholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageLoader error(int error) {
        this.error = error;
        return this;
    }

    public ImageLoader useCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public ImageLoader circle() {
        this.circle = true;
        return this;
    }

    public void into(final ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            showError(view);
            return;
        }
        // The shape is part of the key, so a bitmap cached round is never served to a square load:
        // "true" plus the URL is a different key from "false" plus the URL.
        final String key = circle + url;
        Bitmap cached = useCache ? cache.get(key) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Anything not starting with http, https included, is read as a local file
                    // path.
                    InputStream in = url.startsWith("http") ? new URL(url).openStream() : new java.io.FileInputStream(url);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    ToastUtils.log("image " + url + ": " + e.getMessage());
                }
                // Cropping runs here on the pool thread, so the cache holds the cropped bitmap.
                final Bitmap image = bitmap != null && circle ? toCircle(bitmap) : bitmap;
                if (image != null && useCache) {
                    cache.put(key, image);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view reused for another URL since this load began now carries that URL
                        // as its tag, so this stale result is dropped.
                        if (!url.equals(view.getTag())) {
                            return;
                        }
                        if (image != null) {
                            view.setImageBitmap(image);
                        } else {
                            showError(view);
                        }
                    }
                });
            }
        });
    }

    private void showError(ImageView view) {
        if (error != 0) {
            view.setImageResource(error);
        }
    }

    private static Bitmap toCircle(Bitmap source) {
        // The diameter is the shorter side. A 300 by 200 source gives a 200 by 200 output, and the
        // unshifted shader takes the circle from the source's left 200 columns.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
