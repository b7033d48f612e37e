/*
 * Builds a Volley RequestQueue that can deliver responses on a caller-supplied Handler, and uses
 * HurlStack when no HTTP stack is given.
 */
package com.dalvomex.utils;

import android.content.Context;
import android.os.Handler;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class Volleys {

  public static RequestQueue newRequestQueue(Context context, Handler handler) {
    return newRequestQueue(context, null, -1, handler);
  }

  public static RequestQueue newRequestQueue(Context context, HttpStack stack, int diskCacheSize, Handler handler) {
    File cacheDir = new File(context.getCacheDir(), "volley");
    if (stack == null) {
      stack = new HurlStack();
    }
    BasicNetwork network = new BasicNetwork(stack);
    RequestQueue queue = null;
    // With no handler, the queue comes from Volley.newRequestQueue, which starts it and delivers
    // on the main thread. Otherwise the queue is built here, with a disk cache in the "volley"
    // cache folder and four network threads, and started below.
    if (handler == null) {
      return Volley.newRequestQueue(context, stack, diskCacheSize);
    } else {
      // A size of -1 or less means no size was given, so DiskBasedCache uses its default maximum.
      if ((diskCacheSize <= -1)) {
        queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 4, new ExecutorDelivery(handler));
      } else {
        queue = new RequestQueue(new DiskBasedCache(cacheDir, diskCacheSize), network, 4, new ExecutorDelivery(handler));
      }
    }

    queue.start();
    return queue;
  }
}
