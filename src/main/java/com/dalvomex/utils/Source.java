/*
 * Static factory that wraps URLs in an HttpHandle and file paths in an absolute FileHandle.
 */
package com.dalvomex.utils;

import java.io.File;

public class Source {

  private Source() {
    ;
  }

  public static HttpHandle fromURL(String url) {
    return new HttpHandle(url);
  }

  public static FileHandle fromPath(String filePath) {
    return FileHandles.absolute(new File(filePath));
  }

}
