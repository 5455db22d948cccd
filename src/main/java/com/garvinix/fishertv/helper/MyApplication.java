/*
 * Keeps the running Application in a static field that onCreate sets, so getInstance returns null
 * before onCreate has run. Each Activity passed to addActivity is appended to a list held by that
 * instance.
 */
package com.garvinix.fishertv.helper;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序,记录打开的Activity
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
}
