/*
 * Looks up Android resources by their string name at run time instead of through generated R
 * constants, using Resources.getIdentifier scoped to the context's own package. Each overload
 * without a Context uses the application context from DalvoMex. Most methods return the raw
 * resource id, while str, drawable and dimen go on to load the value.
 */
package com.dalvomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalvomex.DalvoMex;

public class ResourcesUtils {

  /**
   * getIdentifier returns 0 when no resource of that type and name exists, and that 0 is returned
   * unchanged by every id-returning method below.
   */
  private static int getResId(Context context, String type, String name) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  /**
   * The id is resolved against the application's package, so only view ids declared in that
   * package are found.
   */
  public static View find(View view, String name) {
    return view.findViewById(id(name));
  }

  public static View find(Dialog dialog, String name) {
    return dialog.findViewById(id(name));
  }

  public static int id(Context context, String name) {
    return getResId(context, "id", name);
  }

  public static int id(String name) {
    return id(DalvoMex.getApplicationContext(), name);
  }

  public static String str(Context context, String name) {
    // Loading string id 0 throws Resources.NotFoundException, so an unknown name fails here rather
    // than returning null.
    return context.getString(getResId(context, "string", name));
  }

  public static int strId(String name) {
    return getResId(DalvoMex.getApplicationContext(), "string", name);
  }

  public static String str(String name) {
    return str(DalvoMex.getApplicationContext(), name);
  }

  public static int layout(Context context, String name) {
    return getResId(context, "layout", name);
  }

  public static int layout(String name) {
    return layout(DalvoMex.getApplicationContext(), name);
  }

  public static Drawable drawable(Context context, String name) {
    int resId = getResId(context, "drawable", name);
    return context.getResources().getDrawable(resId);
  }

  public static Drawable drawable(String name) {
    return drawable(DalvoMex.getApplicationContext(), name);
  }

  public static int dimen(String name) {
    return dimen(DalvoMex.getApplicationContext(), name);
  }

  public static int dimen(Context context, String name) {
    int resId = getResId(context, "dimen", name);
    // Converts the dimension to whole pixels for the current screen density, rounding so that a
    // non-zero size gives at least one pixel.
    return context.getResources().getDimensionPixelSize(resId);
  }

  public static int color(Context context, String name) {
    // Returns the color's resource id, not its ARGB value, so callers still have to resolve it
    // through Resources.
    return getResId(context, "color", name);
  }

  public static int color(String name) {
    return color(DalvoMex.getApplicationContext(), name);
  }

  public static int attr(Context context, String name) {
    return getResId(context, "attr", name);
  }

  public static int attr(String name) {
    return attr(DalvoMex.getApplicationContext(), name);
  }

  public static int anim(Context context, String name) {
    return getResId(context, "anim", name);
  }

  public static int anim(String name) {
    return getResId(DalvoMex.getApplicationContext(), "anim", name);
  }

  public static int array(Context context, String name) {
    return getResId(context, "array", name);
  }

  public static int array(String name) {
    return getResId(DalvoMex.getApplicationContext(), "array", name);
  }

  public static int menu(Context context, String name) {
    return getResId(context, "menu", name);
  }

  public static int menu(String name) {
    return getResId(DalvoMex.getApplicationContext(), "menu", name);
  }
}
