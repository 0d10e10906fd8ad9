/*
 * Mutable holder for a device description. It holds OS and hardware strings, carrier, IMSI, IMEI,
 * screen resolution, a free-form extra field, CPU and memory rates, and the app key, SDK version
 * and device ID. Nothing here validates or fills these values, and only fields with public setters
 * can be set from outside. toKey is the only method that derives a value.
 */
package com.tm.sdk.diagnostics;

import java.util.HashMap;
import java.util.Map;

public final class DeviceInfo {

    private final Map<String, String> properties = new HashMap<String, String>();

    private String osVersion;
    private String manufacturer;
    private String model;
    private String carrier;
    private String imsi;
    private String imei;
    private String resolution;
    private String extra;

    /**
     * setCpuRate and setMemRate are public but their getters are private, so these rates can be
     * written from outside yet read only within this class.
     */
    private int memRate;
    private int cpuRate;

    /**
     * Accessors for OS version, manufacturer and model are all private, so these three values can
     * only be set and read inside this class.
     */
    private final String getOsVersion() {
        return this.osVersion;
    }

    private final void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }

    private final String getManufacturer() {
        return this.manufacturer;
    }

    private final void setManufacturer(final String manufacturer) {
        this.manufacturer = manufacturer;
    }

    private final String getModel() {
        return this.model;
    }

    private final void setModel(final String model) {
        this.model = model;
    }

    /**
     * 获取运营商
     */
    public final String getCarrier() {
        return this.carrier;
    }

    /**
     * 设置运营商
     */
    public final void setCarrier(final String carrier) {
        this.carrier = carrier;
    }

    /**
     * 获取IMSI
     */
    public final String getImsi() {
        return this.imsi;
    }

    /**
     * 设置IMSI
     */
    public final void setImsi(final String imsi) {
        this.imsi = imsi;
    }

    /**
     * 获取IMEI
     */
    public final String getImei() {
        return this.imei;
    }

    /**
     * 设置IMEI
     */
    public final void setImei(final String imei) {
        this.imei = imei;
    }

    /**
     * 获取屏幕分辨率
     */
    public final String getResolution() {
        return this.resolution;
    }

    /**
     * 设置屏幕分辨率
     */
    public final void setResolution(final String resolution) {
        this.resolution = resolution;
    }

    /**
     * 获取扩张字段
     */
    public final String getExtra() {
        return this.extra;
    }

    /**
     * 设置扩展字段
     */
    public final void setExtra(final String extra) {
        this.extra = extra;
    }

    // ---------------------------------------------------------------------------------------------
    /**
     * 获取属性对象
     */
    private Map<String, String> getProperties() {
        return this.properties;
    }

    // ---------------------------------------------------------------------------------------------
    private int getCpuRate() {
        return this.cpuRate;
    }

    public final void setCpuRate(final int cpuRate) {
        this.cpuRate = cpuRate;
    }

    private int getMemRate() {
        return this.memRate;
    }

    public final void setMemRate(final int memRate) {
        this.memRate = memRate;
    }

    // ---------------------------------------------------------------------------------------------
    private String appKey;
    private String sdkVersion;
    private String deviceId;

    public final String getAppKey() {
        return this.appKey;
    }

    public final void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    public final void setSdkVersion(final String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    // ---------------------------------------------------------------------------------------------
    /**
     * 获取关键字
     */
    public final String toKey() {
        // Joins appKey and sdkVersion with a slash, and StringBuffer appends a null field as the
        // text "null". Example: appKey "k1" and sdkVersion "s2" give "k1/s2", while a null appKey
        // gives "null/s2". deviceId and the other fields do not affect the key.
        final StringBuffer buffer = new StringBuffer();
        buffer.append(this.appKey).append("/");
        buffer.append(this.sdkVersion);

        return buffer.toString();
    }

    // ---------------------------------------------------------------------------------------------
}
