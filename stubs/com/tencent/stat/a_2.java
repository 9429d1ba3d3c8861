// Stand-in for the analytics SDK's start failure (the SDK is served by no registry).
package com.tencent.stat;

public class a_2 extends Exception {

  public a_2(String message) {
    super(message);
  }
}
