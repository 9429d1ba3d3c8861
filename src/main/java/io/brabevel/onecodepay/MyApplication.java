package io.brabevel.onecodepay;

import net.zenviza.android.app.App;

public class MyApplication extends App {

    static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
