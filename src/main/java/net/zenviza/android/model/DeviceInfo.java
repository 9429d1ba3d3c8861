/*
 * Holds a device's ID, screen height and width, OS version, OS code and model. It has only
 * setters, so it is filled and then serialized.
 */
package net.zenviza.android.model;

/**
 * 设备信息（以JSON保存）
 */
public class DeviceInfo {

    private String deviceId;
    private int height;
    private int width;
    private String osVersion;
    /**
     * A numeric OS code, such as OsType.getOsNo(), which is 1 for Android.
     */
    private int os;
    private String deviceModel;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
