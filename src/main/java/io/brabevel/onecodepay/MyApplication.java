/*
 * Application class whose getInstance casts App's shared instance to this type.
 */
package io.brabevel.onecodepay;

import net.zenviza.android.app.App;

public class MyApplication extends App {

    public static MyApplication getInstance() {
        return (MyApplication) App.getInstance();
    }
}
