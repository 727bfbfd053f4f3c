/*
 * Holds one banner entry read from JSON: a type, an app store URL and a URL scheme, whose
 * hyphenated JSON keys map to these fields through SerializedName.
 */
package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class BannerInfoDTO {

    @Expose
    String type;

    @Expose
    @SerializedName("appstore-url")
    String appstore_url;

    @Expose
    @SerializedName("url-scheme")
    String url_scheme;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppstoreURL() {
        return appstore_url;
    }

    public void setAppstoreURL(String appstore_url) {
        this.appstore_url = appstore_url;
    }

    public String getUrlScheme() {
        return url_scheme;
    }

    public void setUrlScheme(String url_scheme) {
        this.url_scheme = url_scheme;
    }

    @Override
    public String toString() {
        // A plain GsonBuilder is used, without the setting that limits output to Expose fields, so
        // every field is written and null fields are left out of the JSON text.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
}
