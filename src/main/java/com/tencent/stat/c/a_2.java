/*
 * Registers a b listener for an Application's activity lifecycle events by wrapping it in c, and
 * reports whether registration succeeded. The static field a is shared with c.
 */
package com.tencent.stat.c;

import android.app.Application;
import android.os.Build;

import com.tencent.stat.a.d;

public class a_2 {

  static d a = com.tencent.stat.a.b.b();

  public static Boolean a(Application application, b listener) {
    boolean registered = false;
    // registerActivityLifecycleCallbacks needs API level 14. A null argument or an older platform
    // returns false without touching the application.
    if (application != null && listener != null && Build.VERSION.SDK_INT >= 14) {
      try {
        a.h("............ start registerActivityLifecycleCallbacks.");
        application.registerActivityLifecycleCallbacks(new c(listener));
        a.h("............ end registerActivityLifecycleCallbacks.");
        registered = true;
      } catch (Throwable e) {
        // Any failure is printed and swallowed, so the caller sees false rather than an exception.
        e.printStackTrace();
      }
    }


    return registered;
  }
}
