/*
 * Keeps the running Application in a static field so code without a Context can reach it;
 * getInstance returns null until onCreate has run.
 */
package net.zenviza.android.app;

import android.app.Application;

/**
 * 应用基类，保存全局实例，供没有Context的工具类使用
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }
}
