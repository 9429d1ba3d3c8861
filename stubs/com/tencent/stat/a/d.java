// Stand-in for the analytics SDK's logger (the SDK is served by no registry): writes to logcat.
package com.tencent.stat.a;

import android.util.Log;

public class d {

  private final String tag;

  d(String tag) {
    this.tag = tag;
  }

  public void h(String message) {
    Log.i(tag, message);
  }
}
