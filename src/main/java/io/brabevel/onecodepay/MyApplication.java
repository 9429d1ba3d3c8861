package io.brabevel.onecodepay;

import net.zenviza.android.app.App;

public class MyApplication extends App {

    static MyApplication instance2;

    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;
    }

    public static MyApplication getInstance2() {
        return instance2;
    }
}
