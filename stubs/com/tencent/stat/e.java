// Stand-in for the analytics SDK's configuration class (the SDK is served by no registry).
// The stand-in reports nothing, so these settings change nothing.
package com.tencent.stat;

import android.content.Context;

public class e {

  public static void c(boolean debug) {
  }

  public static void a(boolean autoCaught) {
  }

  public static void c(Context context, String channel) {
  }
}
