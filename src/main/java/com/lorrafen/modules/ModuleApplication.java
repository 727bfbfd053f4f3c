/*
 * Starts the app's modules once per process that counts as main. In the main process onCreate runs
 * the shared initializer and then the subclass's initModules at once. In any other process it
 * waits for the first activity created there, promotes that process to main, runs the same setup
 * and sends an "ad_fake_process" event listing the process name each provider reports. The
 * main-process answer lives in one static atomic state that both paths read and write.
 */
package com.lorrafen.modules;

import android.app.Activity;
import android.content.Context;

import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.lifecycle.tracking.ActivityCallbacks;
import com.lorrafen.process.ProcessNameProvider;
import com.lorrafen.process.ProcessNameProviders;
import com.lorrafen.util.StringUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main module initializing Application.
 */
public abstract class ModuleApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Tri-state: 0 not yet checked, 1 main process, -1 another process.
     */
    private static final AtomicInteger mainProcessState = new AtomicInteger(0);

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess(this)) {
            ModulesInitializer.init(this);
            initModules();
        } else {
            // The callback removes itself after its first activity, so each registration reports
            // at most once.
            registerActivityLifecycleCallbacks(new ActivityCallbacks() {
                @Override
                public void onActivityCreated(Activity activity) {
                    reportProcessInfo(ModuleApplication.this);
                    unregisterActivityLifecycleCallbacks(this);
                }
            });
        }
    }

    public static synchronized boolean isMainProcess(Context context) {
        if (mainProcessState.get() == 0) {
            mainProcessState.set(checkProcessName(context) ? 1 : -1);
        }
        return mainProcessState.get() == 1;
    }

    /**
     * The first provider that gives a non-empty name decides by exact match with the package name,
     * so "pkg:remote" against "pkg" gives false. Providers that throw are skipped, and if none
     * answers, the process is taken as main.
     */
    private static boolean checkProcessName(Context context) {
        final String packageName = context.getApplicationInfo().packageName;
        final int pid = android.os.Process.myPid();
        for (ProcessNameProvider provider : ProcessNameProviders.getAll()) {
            try {
                String processName = provider.getProcessName(context, pid);
                if (!StringUtils.isEmpty(processName)) {
                    return processName.equals(packageName);
                }
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    private static synchronized void reportProcessInfo(ModuleApplication app) {
        // Setting 1 before initializing is needed, because ModulesInitializer.init checks
        // isMainProcess and would skip its modules while the state is -1. A later call finds 1
        // already set and returns.
        if (mainProcessState.getAndSet(1) == 1) {
            return;
        }
        ModulesInitializer.init(app);
        app.initModules();

        Event.Builder event = Event.named("ad_fake_process")
                .setService("firebase");
        final int pid = android.os.Process.myPid();
        for (ProcessNameProvider provider : ProcessNameProviders.getAll()) {
            try {
                // A provider that throws is recorded as "exception", so every provider appears in
                // the event.
                event.putData(provider.getName(), provider.getProcessName(app, pid));
            } catch (Exception e) {
                event.putData(provider.getName(), "exception");
            }
        }
        event.build().sendTo(EventDispatcher.getInstance());
    }

    protected abstract void initModules();
}
