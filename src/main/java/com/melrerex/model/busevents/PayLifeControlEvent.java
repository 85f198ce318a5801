/*
 * Carries one lifecycle stage name of the payment UI as a bus event; senders pass one of the
 * LifeCycle constants to the constructor and receivers read it back with getLifeCycle().
 */
package com.melrerex.model.busevents;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定义付款模块ui的声明周期 onCreate;//启动
 * onResume;//启动后
 * onPasue;//因为其他窗口拦截
 * onStop;//不可见
 * onDestroy;//不可见
 * onRestart;//重启
 * onStart;//可见
 *
 */

public class PayLifeControlEvent {

    private  String mLifeCycle;

    public PayLifeControlEvent(String lifeCycle){
        mLifeCycle = lifeCycle;
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time, and its fields are
     * implicitly public static final String constants usable as ordinary values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifeCycle {
        String onCreate = "onCreate";
        String onResume = "onResume";
        String onStart = "onStart";
        String onStop = "onStop";
        String onDestroy = "onDestroy";
        String onPasue = "onPause";
        String onRestart = "onRestart";

    }
    public String getLifeCycle() {
        return mLifeCycle;
    }
}
