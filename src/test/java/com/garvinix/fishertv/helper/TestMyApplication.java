/*
 * Runs MyApplication's own start-up, then patches Robolectric's current ActivityThread: its system
 * context becomes this app's base context, and the package manager's mPM field is swapped for a
 * dynamic proxy around the object it held.
 */
package com.garvinix.fishertv.helper;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

import java.lang.reflect.Proxy;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's test application (it picks this class by its name): MyApplication, with the two things that
 * Robolectric's ActivityThread lacks on SDK 35 for LocalActivityManager to start a child activity, as
 * YouXiuMinerActivity does: a system context, and a package manager that answers getSdkSandboxPackageName.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", getBaseContext());
        PackageManager pm = getBaseContext().getPackageManager();
        Object real = ReflectionHelpers.getField(pm, "mPM");
        try {
            Class<?> type = Class.forName("android.content.pm.IPackageManager");
            // The proxy answers getSdkSandboxPackageName itself and hands every other method, with
            // its arguments, to the object saved from mPM, so the rest of the package manager
            // behaves as before.
            ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (proxy, m, args) -> m.getName().equals("getSdkSandboxPackageName") ? "com.android.sdksandbox" : m.invoke(real, args)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
