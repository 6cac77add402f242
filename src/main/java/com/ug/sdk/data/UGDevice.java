/*
 * Plain holder for the device facts, filled through setters and read back through getters, with no
 * checks or derived values.
 */
package com.ug.sdk.data;

/**
 * Device facts sent with SDK init.
 */
public class UGDevice {

    /**
     * This class has only a setter for it, so the value cannot be read back here.
     */
    private int channelID;
    private int deviceOS;
    private String deviceDpi;
    private String deviceID;
    private String deviceType;
    private String mac;

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(int deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getDeviceDpi() {
        return deviceDpi;
    }

    public void setDeviceDpi(String deviceDpi) {
        this.deviceDpi = deviceDpi;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
