/*
 * Checks an activity before fragment work: whether a tagged fragment exists, removing it, and
 * whether the activity lives with unsaved state, the last wrapped in a Single.
 */
package com.lorrafen.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Single;

public final class FragmentUtils {

    public static boolean hasFragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    public static void removeFragment(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go ahead after state is saved, at the cost
            // that it may be lost if the activity is restored.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static boolean isDestroyedOrFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * @return true while the activity lives and its state is not saved, so a fragment can be shown
     */
    public static Single<Boolean> isActive(FragmentActivity activity) {
        // fromCallable defers the check to subscription time, so a Single kept and subscribed
        // later reads the activity's state at that moment.
        return Single.fromCallable(() -> !isDestroyedOrFinishing(activity)
                && !activity.getSupportFragmentManager().isStateSaved());
    }

    public static Single<Boolean> isActiveWithoutFragment(FragmentActivity activity, String tag) {
        return isActive(activity).map(active -> active && !hasFragment(activity, tag));
    }
}
