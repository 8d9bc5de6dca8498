/*
 * Collects facts about the running client as Strings, each bound to a snake_case key through
 * @SerializedName: OS family and version, app version and build, push token, timezone, root state,
 * model and IMEI. All nine fields carry @Expose, so a Gson restricted to exposed fields reads and
 * writes every one. Nothing here validates or fills the fields, so any field left unset is null.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @Expose
    @SerializedName("os_family")
    private String osFamily;

    @Expose
    @SerializedName("os_version")
    private String osVersion;

    @Expose
    @SerializedName("client_version")
    private String clientVersion;

    @Expose
    @SerializedName("build")
    private String build;

    @Expose
    @SerializedName("fcm_token")
    private String fcmToken;

    @Expose
    @SerializedName("timezone")
    private String timezone;

    /**
     * Root state is a String, not a boolean, so whatever text the caller stores is written as is,
     * and a value like "true" goes out as a JSON string.
     */
    @Expose
    @SerializedName("is_rooted")
    private String isRooted;

    @Expose
    @SerializedName("model")
    private String model;

    @Expose
    @SerializedName("imei")
    private String imei;

    public String getBuild() {
        return build;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getImei() {
        return imei;
    }

    public String getIsRooted() {
        return isRooted;
    }

    public String getModel() {
        return model;
    }

    public String getOsFamily() {
        return osFamily;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIsRooted(String isRooted) {
        this.isRooted = isRooted;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsFamily(String osFamily) {
        this.osFamily = osFamily;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        // Prints all nine fields by reflection, including the push token and IMEI exactly as
        // stored.
        return ToStringBuilder.reflectionToString(this);
    }
}
