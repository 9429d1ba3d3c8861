// Stand-in for the analytics SDK's configuration class (the SDK is served by no registry).
// It keeps the settings the app passes and nothing else.
package com.tencent.stat;

import android.content.Context;

public class e {

  static boolean debugEnabled;
  static boolean autoExceptionCaught = true;
  static String installChannel;

  public static void c(boolean debug) {
    debugEnabled = debug;
  }

  public static void a(boolean autoCaught) {
    autoExceptionCaught = autoCaught;
  }

  public static void c(Context context, String channel) {
    installChannel = channel;
  }
}
