/*
 * Adapter that implements Application.ActivityLifecycleCallbacks and forwards each event to the
 * wrapped b listener, one instance per call to a_2.a. Only pause and resume also pass a message
 * with the activity's simple class name to a_2.a.h before forwarding.
 */
package com.tencent.stat.c;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class c implements Application.ActivityLifecycleCallbacks {

  final b a;

  c(b listener) {
    this.a = listener;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    a.b(activity, savedInstanceState);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    a.e(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    a_2.a.h("onActivityPaused " + activity.getClass().getSimpleName());
    a.d(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    a_2.a.h("onActivityResumed " + activity.getClass().getSimpleName());
    a.c(activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    a.a(activity, outState);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // The overloads are chosen by signature. Started goes to b(Activity) and created to
    // b(Activity, Bundle). Stopped goes to a(Activity) and save-state to a(Activity, Bundle).
    a.b(activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    a.a(activity);
  }
}
