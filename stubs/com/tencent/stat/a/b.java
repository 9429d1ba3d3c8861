// Stand-in for the analytics SDK's logger factory (the SDK is served by no registry).
package com.tencent.stat.a;

public class b {

  private static final d LOG = new d("MtaSDK");

  public static d b() {
    return LOG;
  }
}
