/*
 * Service names kept only in source. ADJUST, FIREBASE and FACEBOOK are the keys that
 * AnalyticsServiceFactory registers sinks under.
 */
package com.lorrafen.analytics;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface AnalyticsService {
    String ALL = "all";
    String CUSTOM = "custom";

    String ADJUST = "adjust";
    String FIREBASE = "firebase";
    String FACEBOOK = "facebook";
}
