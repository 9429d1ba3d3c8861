/*
 * Callback contract that c forwards the seven Application activity lifecycle events to, one method
 * per event.
 */
package com.tencent.stat.c;

import android.app.Activity;
import android.os.Bundle;

public interface b {

  void b(Activity activity, Bundle savedInstanceState);

  void e(Activity activity);

  void d(Activity activity);

  void c(Activity activity);

  void a(Activity activity, Bundle outState);

  void b(Activity activity);

  void a(Activity activity);
}
