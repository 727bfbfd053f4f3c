/*
 * Captures app, build, display, locale and time-zone details in the constructor and holds them for
 * DeviceInfoSerializer to read through getters. Most values are fixed at construction. Three IDs
 * arrive later through IdentityProvider singles, so their getters return null until each single
 * succeeds. The ads module version is read once when the class loads and is shared by all
 * instances.
 */
package com.lorrafen.web.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lorrafen.util.AppInfo;
import com.lorrafen.web.WebResources;
import com.lorrafen.web.identity.IdentityProvider;
import com.lorrafen.web.log.Logger2;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Collects information about the device.
 */
public class DeviceInfo {

    private String googleAdId;
    private String instanceId;
    private String adid;
    private String androidId;
    private String appName;
    private String appVersion;
    private final String appVersionCode;
    private String deviceType;
    private String deviceCodename;
    private String deviceBrand;
    private String deviceManufacturer;
    private String deviceModel;
    private String resolutionApp;
    private String resolutionReal;
    private String densityCode;
    private String density;
    private String platform;
    private String osVersion;
    private Locale locale;
    private float utcOffset;
    private String packageName;
    private boolean limitedAdTracking;

    /**
     * This is static, so readAdsVersion runs once at class initialization. An empty string means
     * the lookup failed.
     */
    private static String adsVersion = readAdsVersion();

    public DeviceInfo(Context context) {
        appName = AppInfo.getAppName(context);
        appVersion = AppInfo.getAppVersion(context);
        appVersionCode = AppInfo.getAppVersionCode(context);
        deviceType = context.getString(WebResources.StringResources.device_type);
        deviceCodename = Build.DEVICE;
        deviceBrand = Build.BRAND;
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        resolutionApp = getAppResolution(context);
        resolutionReal = getRealResolution(context);
        densityCode = getDensityName(context);
        density = String.valueOf(getDensityDpi(context));
        platform = "android";
        osVersion = Build.VERSION.RELEASE;
        locale = Locale.getDefault();
        // The raw offset in milliseconds is divided by 3,600,000 ms per hour; for example,
        // 19,800,000 gives 5.5. getRawOffset ignores daylight saving, so summer time does not
        // change this value.
        utcOffset = (TimeZone.getDefault().getRawOffset() * 1.0f) / 3600000;

        // The ID subscriptions may complete after the constructor returns, possibly on another
        // thread. A caller reading IDs right after construction can therefore see null.
        observeIdentifiers();

        packageName = context.getPackageName();
    }

    /**
     * CheckResult is suppressed because the subscribe() calls below discard the Disposables they
     * return.
     */
    @SuppressLint("CheckResult")
    private void observeIdentifiers() {
        subscribeGoogleAdIdObserver();
        subscribeGoogleAdObserver();
        subscribeFirebaseIdObserver();
        subscribeAdjustIdObserver();
        // Unlike the other IDs, androidId is read synchronously and is set before the constructor
        // returns.
        androidId = IdentityProvider.getInstance().getAndroidId();
    }

    private void subscribeGoogleAdIdObserver() {
        // doOnSuccess stores the value. The bare subscribe() only starts the single, and nothing
        // later cancels it.
        IdentityProvider.getInstance().observeGoogleAdId()
                .doOnSuccess(googleAdId -> setGoogleAdId(googleAdId))
                .subscribe();
    }

    private void subscribeGoogleAdObserver() {
        IdentityProvider.getInstance().observeGoogleAd()
                .doOnSuccess(googleAd -> checkGoogleAdId(googleAd))
                .subscribe();
    }

    private void subscribeFirebaseIdObserver() {
        IdentityProvider.getInstance().observeFirebaseId()
                .doOnSuccess(instanceId -> setInstanceId(instanceId))
                .subscribe();
    }

    private void subscribeAdjustIdObserver() {
        IdentityProvider.getInstance().observeAdjustId()
                .doOnSuccess(adjustId -> setAdid(adjustId))
                .subscribe();
    }

    private void checkGoogleAdId(Object googleAd) {
        //do nothing
    }

    private void setGoogleAdId(String googleAdId) throws Exception {
        this.googleAdId = googleAdId;
    }

    private void setInstanceId(String instanceId) throws Exception {
        this.instanceId = instanceId;
    }

    private void setAdid(String adid) throws Exception {
        this.adid = adid;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getAdid() {
        return adid;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceCodename() {
        return deviceCodename;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public Locale getLocale() {
        return locale;
    }

    public float getUtcOffset() {
        return utcOffset;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getResolutionApp() {
        return resolutionApp;
    }

    public String getResolutionReal() {
        return resolutionReal;
    }

    public String getDensityCode() {
        return densityCode;
    }

    public String getDensity() {
        return density;
    }

    public boolean isLimitedAdTracking() {
        return limitedAdTracking;
    }

    public String getAdsVersion() {
        return adsVersion;
    }

    /**
     * Display.getSize reports the area available to the app, which can be smaller than the real
     * size because of system bars. A missing WindowManager yields "unknown".
     */
    private static String getAppResolution(Context context) {
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (wm == null) {
            return "unknown";
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return "" + size.x + "x" + size.y;
    }

    private static String getRealResolution(Context context) {
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (wm == null) {
            return "unknown";
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Below API 17 the Point stays at 0,0, so the result is "0x0" rather than "unknown".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        }

        return "" + size.x + "x" + size.y;
    }

    private static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    private static String getDensityName(Context context) {
        int density = getDensityDpi(context);

        // Only exact bucket values map to names; for example, 480 gives XXHDPI while 420 gives
        // Unknown. The numeric dpi is stored separately in density.
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";
            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";
            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "XXXHDPI";
            case DisplayMetrics.DENSITY_TV:
                return "TV";
            default:
                return "Unknown";
        }
    }

    private static String readAdsVersion() {
        String buildConfigName = "com.lorrafen.ads.BuildConfig";
        try {
            // The class is looked up by name, so there is no compile-time dependency on the ads
            // module. Any failure, such as the class or field being absent, is logged and returns
            // the empty string.
            Class<?> cls = Class.forName(buildConfigName);
            return String.valueOf(cls.getField("VERSION_NAME").get(cls.newInstance()));
        } catch (Exception e) {
            Logger2.error("Error on getAdsModuleVersion via reflection: %s", e.getLocalizedMessage());
        }
        return "";
    }
}
