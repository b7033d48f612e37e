package com.dalvomex.utils;

import android.content.Context;
import android.os.Handler;

import com.dalvomex.external.volley.ExecutorDelivery;
import com.dalvomex.external.volley.RequestQueue;
import com.dalvomex.external.volley.toolbox.BasicNetwork;
import com.dalvomex.external.volley.toolbox.DiskBasedCache;
import com.dalvomex.external.volley.toolbox.HttpStack;
import com.dalvomex.external.volley.toolbox.HurlStack;
import com.dalvomex.external.volley.toolbox.Volley;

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
    if (handler == null) {
      queue = Volley.newRequestQueue(context);
    } else {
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
