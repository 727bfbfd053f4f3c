/*
 * Turns a DeviceInfo into a flat set of string key/value pairs. These are written either as
 * multipart form parts, for the instance given at construction, or as a Gson JsonObject, for
 * whatever DeviceInfo Gson passes in. Both outputs come from buildParams, so adding a key there
 * changes both.
 */
package com.lorrafen.web.utils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MultipartBody;

public class DeviceInfoSerializer implements JsonSerializer<DeviceInfo> {

    private final DeviceInfo deviceInfo;

    public DeviceInfoSerializer(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void addToMultipart(MultipartBody.Builder mpBuilder) {
        // This uses the constructor's DeviceInfo, so every multipart body from one serializer
        // describes the same device. Getters are read on each call, so IDs that arrive late show
        // up in later requests.
        for (Map.Entry<String, String> entry : buildParams(deviceInfo).entrySet()) {
            mpBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public JsonElement serialize(DeviceInfo src, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonObject(src, typeOfSrc, context);
    }

    public JsonElement toJsonObject(DeviceInfo src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jObject = new JsonObject();

        for (Map.Entry<String, String> entry : buildParams(src).entrySet()) {
            // addProperty with a null value writes JSON null, for example when a Build field is
            // null.
            jObject.addProperty(entry.getKey(), entry.getValue());
        }

        return jObject;
    }

    private ArrayMap<String, String> buildParams(DeviceInfo deviceInfo) {
        // ArrayMap orders keys by hash, not insertion, so parts and properties do not follow the
        // order of the put calls below.
        ArrayMap<String, String> keyValues = new ArrayMap<>();
        keyValues.put("source", "launch");
        keyValues.put("devicetype", deviceInfo.getDeviceType());
        keyValues.put("device_codename", deviceInfo.getDeviceCodename());
        keyValues.put("device_brand", deviceInfo.getDeviceBrand());
        keyValues.put("device_manufacturer", deviceInfo.getDeviceManufacturer());
        keyValues.put("device_model", deviceInfo.getDeviceModel());
        keyValues.put("resolution_app", deviceInfo.getResolutionApp());
        keyValues.put("resolution_real", deviceInfo.getResolutionReal());
        keyValues.put("platform", deviceInfo.getPlatform());
        keyValues.put("os_version", deviceInfo.getOsVersion());
        // getLocale() must be non-null here. toString yields forms such as en_US.
        keyValues.put("locale", deviceInfo.getLocale().toString());
        // These four ID fields may still be null when this runs, so null becomes an empty string.
        // All other values are passed through as they are.
        keyValues.put("google_ad_id", deviceInfo.getGoogleAdId() == null ? "" : deviceInfo.getGoogleAdId());
        keyValues.put("instance_id", deviceInfo.getInstanceId() == null ? "" : deviceInfo.getInstanceId());
        keyValues.put("android_id", deviceInfo.getAndroidId() == null ? "" : deviceInfo.getAndroidId());
        keyValues.put("adid", deviceInfo.getAdid() == null ? "" : deviceInfo.getAdid());
        keyValues.put("app_id", deviceInfo.getPackageName());
        keyValues.put("app_version", deviceInfo.getAppVersion());
        // The boolean and the float are turned into text; for example, an offset of 5.5 becomes
        // "5.5" and false becomes "false".
        keyValues.put("limited_ad_tracking", String.valueOf(deviceInfo.isLimitedAdTracking()));
        keyValues.put("utc_offset", String.valueOf(deviceInfo.getUtcOffset()));
        keyValues.put("app_version_code", deviceInfo.getAppVersionCode());
        keyValues.put("device_density_code", deviceInfo.getDensityCode());
        keyValues.put("device_density", deviceInfo.getDensity());
        // This is the empty string when the ads module version could not be read.
        keyValues.put("ads_version", deviceInfo.getAdsVersion());
        return keyValues;
    }
}
