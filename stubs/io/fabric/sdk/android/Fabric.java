/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), the crash-reporting SDK's entry point, which no
 * registry here serves. with() keeps the kits it is given, so Crashlytics.getInstance() finds the
 * one started here; nothing leaves the device.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /**
     * The first call starts Fabric with its kits; later calls return the running instance, as the
     * SDK does.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        // The context is ignored, and kits are kept without being initialized, unlike the SDK.
        if (singleton == null) {
            List<Kit> started = new ArrayList<>();
            if (kits != null) {
                Collections.addAll(started, kits);
            }
            singleton = new Fabric(Collections.unmodifiableList(started));
        }
        return singleton;
    }

    /**
     * The running kit of the given type, or null before with() or when it was not started.
     */
    public static <T extends Kit> T getKit(Class<T> type) {
        // The SDK throws IllegalStateException before with(); this stub gives null.
        Fabric fabric = singleton;
        if (fabric == null) {
            return null;
        }
        for (Kit kit : fabric.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
