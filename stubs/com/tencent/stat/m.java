// Stand-in for the analytics SDK's service entry (the SDK is served by no registry): starting it
// registers the activity lifecycle through com.tencent.stat.c and logs which activity is shown.
// Nothing is sent anywhere.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.stat.a.d;
import com.tencent.stat.c.b;

public class m {

  private static final d log = com.tencent.stat.a.b.b();

  public static void a(Context context, String appKey, String sdkVersion) throws a_2 {
    if (appKey == null || appKey.trim().isEmpty()) {
      throw new a_2("appKey is empty");
    }
    Application application = (Application) context.getApplicationContext();
    if (!com.tencent.stat.c.a_2.a(application, new PageListener())) {
      throw new a_2("activity lifecycle not registered");
    }
    log.h("started " + appKey + ", sdk " + sdkVersion);
  }

  private static class PageListener implements b {

    @Override
    public void c(Activity activity) {
      log.h("page shown: " + activity.getClass().getSimpleName());
    }

    @Override
    public void b(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void e(Activity activity) {
    }

    @Override
    public void d(Activity activity) {
    }

    @Override
    public void a(Activity activity, Bundle outState) {
    }

    @Override
    public void b(Activity activity) {
    }

    @Override
    public void a(Activity activity) {
    }
  }
}
